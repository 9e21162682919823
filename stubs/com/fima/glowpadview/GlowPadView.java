/*
 * Stand-in for the GlowPadView unlock control (com.fima.glowpadview), which no registry serves.
 * It draws the targets of its array resource on a ring around its centre, with a handle circle in
 * the centre and each target's description under its disc, and reports a touch released towards a
 * target to its listener.
 */
package com.fima.glowpadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {
	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		/**
		 * This stub never calls onGrabbedStateChange or onFinishFinalAnimation. The library's
		 * GlowPadView calls them when the grab state changes and when its closing animation ends.
		 */
		void onFinishFinalAnimation();
	}

	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTriggerListener mListener;
	private int[] mTargetIds = new int[0];
	private Drawable[] mTargets = new Drawable[0];
	private String[] mDescriptions = new String[0];
	private boolean mVibrate;
	private boolean mShowTargetsOnIdle = true;
	private boolean mGrabbed;

	public GlowPadView(Context context) {
		this(context, null);
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandlePaint.setColor(Color.WHITE);
		mHandlePaint.setStyle(Paint.Style.STROKE);
		mHandlePaint.setStrokeWidth(4);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mListener = listener;
	}

	public void setVibrateEnabled(boolean enabled) {
		mVibrate = enabled;
	}

	public void setShowTargetsOnIdle(boolean show) {
		mShowTargetsOnIdle = show;
		invalidate();
	}

	/** Loads the targets from an array resource of drawable references. */
	public void setTargetResources(int resourceId) {
		TypedArray array = getResources().obtainTypedArray(resourceId);
		mTargetIds = new int[array.length()];
		mTargets = new Drawable[array.length()];
		for (int i = 0; i < array.length(); i++) {
			mTargetIds[i] = array.getResourceId(i, 0);
			mTargets[i] = getResources().getDrawable(mTargetIds[i]);
		}
		array.recycle();
		invalidate();
	}

	public void setTargetDescriptionsResourceId(int resourceId) {
		mDescriptions = getResources().getStringArray(resourceId);
		setContentDescription(TextUtils.join(", ", mDescriptions));
		invalidate();
	}

	public int getResourceIdForTarget(int index) {
		return mTargetIds[index];
	}

	/**
	 * Only redraws here, whereas the library's ping starts its hint wave animation.
	 */
	public void ping() {
		invalidate();
	}

	private float ringRadius() {
		return Math.min(getWidth(), getHeight()) / 2f - 40;
	}

	/** Target i sits at the angle 2*pi*i/n, counter-clockwise from the right. */
	private double angle(int i) {
		return 2 * Math.PI * i / mTargets.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = ringRadius();
		canvas.drawCircle(cx, cy, 40, mHandlePaint);
		if (!mShowTargetsOnIdle && !mGrabbed) {
			return;
		}
		for (int i = 0; i < mTargets.length; i++) {
			int x = (int) (cx + r * Math.cos(angle(i))), y = (int) (cy - r * Math.sin(angle(i)));
			int w = mTargets[i].getIntrinsicWidth() / 2, h = mTargets[i].getIntrinsicHeight() / 2;
			mTargets[i].setBounds(x - w, y - h, x + w, y + h);
			mTargets[i].draw(canvas);
			if (i < mDescriptions.length) {
				// kept inside the view, so a word beside an edge is not cut
				float half = mTextPaint.measureText(mDescriptions[i]) / 2;
				canvas.drawText(mDescriptions[i], Math.max(half, Math.min(getWidth() - half, x)), y + h - mTextPaint.ascent(), mTextPaint);
			}
		}
	}

	/** The target a release at (x, y) points to, or -1 when it is too near the centre. */
	private int targetAt(float x, float y) {
		double dx = x - getWidth() / 2f, dy = getHeight() / 2f - y;
		// Here any release farther than half the ring radius picks the nearest target. The library
		// triggers only when the handle is dragged out near a target on the ring.
		if (mTargets.length == 0 || Math.hypot(dx, dy) < ringRadius() / 2) {
			return -1;
		}
		double a = Math.atan2(dy, dx);
		int best = 0;
		for (int i = 1; i < mTargets.length; i++) {
			if (Math.abs(Math.IEEEremainder(a - angle(i), 2 * Math.PI)) < Math.abs(Math.IEEEremainder(a - angle(best), 2 * Math.PI))) {
				best = i;
			}
		}
		return best;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mGrabbed = true;
			if (mVibrate) {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			}
			if (mListener != null) {
				mListener.onGrabbed(this, 0);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mGrabbed) {
				return true;
			}
			mGrabbed = false;
			int target = event.getActionMasked() == MotionEvent.ACTION_UP ? targetAt(event.getX(), event.getY()) : -1;
			if (mListener != null) {
				if (target != -1) {
					mListener.onTrigger(this, target);
				}
				mListener.onReleased(this, 0);
			}
			invalidate();
			return true;
		}
		return mGrabbed;
	}
}

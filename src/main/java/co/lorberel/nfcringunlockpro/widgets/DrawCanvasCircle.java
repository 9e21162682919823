/*
 * Custom view that draws one coloured arc with a centred label. Stroke width and text size come
 * from the radius, and the arc's position is worked out from the view's current size on each draw.
 */
package co.lorberel.nfcringunlockpro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws an arc of sweepAngle degrees, clockwise from the top, on a circle of the given radius
 * centred in the view, with the text in its centre.
 */
public class DrawCanvasCircle extends View {

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int radius;
	private final int sweepAngle;
	private final String text;

	public DrawCanvasCircle(Context context, int colorRes, int radius, int sweepAngle, String text) {
		super(context);
		this.radius = radius;
		this.sweepAngle = sweepAngle;
		this.text = text;
		int color = context.getResources().getColor(colorRes);
		arcPaint.setColor(color);
		arcPaint.setStyle(Paint.Style.STROKE);
		// Example: a radius of 80 gives a 10 px stroke and text about 26.7 px high.
		arcPaint.setStrokeWidth(radius / 8f);
		textPaint.setColor(color);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(radius / 3f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The centre is worked out again on each draw so the arc stays centred after a resize; for
		// a 200 by 200 view and radius 80, the oval runs from 20,20 to 180,180.
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees starts the arc at the top, and a positive sweep runs clockwise; false draws
		// only the arc, with no wedge to the centre.
		canvas.drawArc(oval, -90, sweepAngle, false, arcPaint);
		// ascent is negative and descent positive, so taking half their sum off cy places the
		// text's middle on the centre line, not its baseline.
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}

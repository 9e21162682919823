// SKELETON: to be replaced by its real implementation.
package com.fima.glowpadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GlowPadView extends View {
	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
	}

	public void setVibrateEnabled(boolean enabled) {
	}

	public void setShowTargetsOnIdle(boolean show) {
	}

	public void setTargetResources(int resourceId) {
	}

	public void setTargetDescriptionsResourceId(int resourceId) {
	}

	public int getResourceIdForTarget(int index) {
		return 0;
	}

	public void ping() {
	}
}

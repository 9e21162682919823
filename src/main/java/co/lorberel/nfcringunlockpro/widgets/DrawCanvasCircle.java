// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.widgets;

import android.content.Context;
import android.view.View;

public class DrawCanvasCircle extends View {
	public DrawCanvasCircle(Context context, int colorRes, int radius, int sweepAngle, String text) {
		super(context);
	}
}

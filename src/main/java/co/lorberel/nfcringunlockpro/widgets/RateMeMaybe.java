// SKELETON: to be replaced by its real implementation.
package co.lorberel.nfcringunlockpro.widgets;

import android.app.Activity;

public class RateMeMaybe {
	public RateMeMaybe(Activity activity) {
	}

	public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt, long minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
	}

	public void setRunWithoutPlayStore(boolean runWithoutPlayStore) {
	}

	public void setDialogMessage(String message) {
	}

	public void setDialogTitle(String title) {
	}

	public void setPositiveBtn(String text) {
	}

	public void run() {
	}
}

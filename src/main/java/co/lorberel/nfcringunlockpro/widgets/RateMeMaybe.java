/*
 * Counting and prompting both happen in run, which reads the counters from its own
 * SharedPreferences file, decides, and writes them back with one apply. The setters need to be
 * called before run: unset minimums are zero, which makes the first run due at once. With no app
 * able to open the store page, run does nothing unless setRunWithoutPlayStore(true) was set; then
 * the dialog still shows but its button opens nothing.
 */
package co.lorberel.nfcringunlockpro.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches (each run()) and the days since the first one, and once the
 * minimums are met asks the user to rate the app on its store page. After a prompt the next one
 * waits for the "next prompt" minimums of launches and days, counted from that prompt.
 */
public class RateMeMaybe {

	private static final String PREFS_NAME = "rate_me_maybe";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_FIRST_LAUNCH_TIME = "first_launch_time";
	private static final String PREF_LAST_PROMPT_LAUNCH = "last_prompt_launch";
	private static final String PREF_LAST_PROMPT_TIME = "last_prompt_time";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity mActivity;
	private int mMinLaunchesUntilInitialPrompt;
	private int mMinDaysUntilInitialPrompt;
	private long mMinLaunchesUntilNextPrompt;
	private int mMinDaysUntilNextPrompt;
	private boolean mRunWithoutPlayStore;
	private String mDialogMessage;
	private String mDialogTitle;
	private String mPositiveBtn;

	public RateMeMaybe(Activity activity) {
		mActivity = activity;
	}

	public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt, long minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
		mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
		mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
		mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
		mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
	}

	public void setRunWithoutPlayStore(boolean runWithoutPlayStore) {
		mRunWithoutPlayStore = runWithoutPlayStore;
	}

	public void setDialogMessage(String message) {
		mDialogMessage = message;
	}

	public void setDialogTitle(String title) {
		mDialogTitle = title;
	}

	public void setPositiveBtn(String text) {
		mPositiveBtn = text;
	}

	/** Counts this launch and shows the rating dialog when it is due. */
	public void run() {
		// The market URI names this app's own package; hasStore is false when no installed app can
		// open it.
		final Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
		final boolean hasStore = store.resolveActivity(mActivity.getPackageManager()) != null;
		if (!hasStore && !mRunWithoutPlayStore) {
			return;
		}

		SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		int launches = prefs.getInt(PREF_LAUNCH_COUNT, 0) + 1;
		// The first run stores the current time as the first launch, and later runs keep that
		// stored value.
		long firstLaunchTime = prefs.getLong(PREF_FIRST_LAUNCH_TIME, now);
		// 0 means no prompt has happened yet, because counted launches start at 1.
		int lastPromptLaunch = prefs.getInt(PREF_LAST_PROMPT_LAUNCH, 0);
		long lastPromptTime = prefs.getLong(PREF_LAST_PROMPT_TIME, 0);
		// The counters go into the editor before the decision, so they are saved whether or not
		// the dialog shows.
		SharedPreferences.Editor edit = prefs.edit().putInt(PREF_LAUNCH_COUNT, launches).putLong(PREF_FIRST_LAUNCH_TIME, firstLaunchTime);

		boolean due;
		if (lastPromptLaunch == 0) {
			// Example with minimums of 5 launches and 3 days: the 5th launch after 2 days is not
			// due, and a 6th after 3 days is; multiplying by the long DAY_MILLIS keeps the product
			// in long.
			due = launches >= mMinLaunchesUntilInitialPrompt && now - firstLaunchTime >= mMinDaysUntilInitialPrompt * DAY_MILLIS;
		} else {
			// Example: a last prompt at launch 6 with a next-prompt minimum of 10 launches makes
			// launch 16 the first that can be due, once the day minimum since that prompt has also
			// passed.
			due = launches - lastPromptLaunch >= mMinLaunchesUntilNextPrompt && now - lastPromptTime >= mMinDaysUntilNextPrompt * DAY_MILLIS;
		}
		if (!due) {
			edit.apply();
			return;
		}
		// The prompt is recorded before the dialog shows, so dismissing it still starts the
		// next-prompt wait.
		edit.putInt(PREF_LAST_PROMPT_LAUNCH, launches).putLong(PREF_LAST_PROMPT_TIME, now).apply();

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mDialogTitle);
		// %totalLaunchCount% in the message becomes the current launch count, for example 6.
		builder.setMessage(mDialogMessage.replace("%totalLaunchCount%", Integer.toString(launches)));
		builder.setPositiveButton(mPositiveBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Without a store app the button only closes the dialog.
				if (hasStore) {
					mActivity.startActivity(store);
				}
			}
		});
		// "Not now" only closes the dialog; the next prompt still waits for the next-prompt
		// minimums.
		builder.setNegativeButton("Not now", null);
		builder.show();
	}
}

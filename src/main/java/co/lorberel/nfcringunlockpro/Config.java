/*
 * Holds the intent action string that names a failed unlock.
 */
package co.lorberel.nfcringunlockpro;

public class Config {
	public static final String ACTION_FAILED_UNLOCK = "co.lorberel.nfcringunlockpro.UNLOCK_FAILED";
}

/*
 * Reads and writes the lock app's settings through the default SharedPreferences, one key per
 * setting. The constructor takes a one-time snapshot of the "app_nuked" flag into writable. When
 * that flag is set, most setters do nothing and the lock-state getters report the unlocked or
 * permissive value. Parallel label and entry arrays give the text to show for each choice and the
 * string that gets stored for it. Turning the secure lock on or off also updates device admin
 * keyguard widgets and redraws the home widget through WidgetProvider.
 */
package co.lorberel.nfcringunlockpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import co.lorberel.nfcringunlockpro.activities.PinUnlockActivity;
import co.lorberel.nfcringunlockpro.activities.UnlockConfirmActivity;

public class SettingsProvider {
    boolean initialized = false;
    /**
     * Set once in the constructor. While false, the guarded setters do nothing, getDeviceIsLocked
     * and getSecureLockEnabled return false, and getWidgetsEnabled returns true. A later
     * setAppNuked call does not change this field in instances that already exist.
     */
    boolean writable = true;
    Context context;
    public static final int INSTANT = 0;
    public static final int TIMED = 1;
    public static final int NONE = 1;
    
    /**
     * The RING_, DISCONNECT_ and ANSWER_ codes are also used as indices into the matching label
     * and entry arrays below, so each set has to stay 0, 1, 2.
     */
    public static final int RING_INSTANT = 0;
    public static final int RING_TIMED = 1;
    public static final int RING_NONE = 2;
    
    public static final int DISCONNECT_INSTANT = 0;
    public static final int DISCONNECT_TIMED = 1;
    public static final int DISCONNECT_NONE = 2;
    
    public static final int ANSWER_INSTANT = 0;
    public static final int ANSWER_TIMED = 1;
    public static final int ANSWER_NONE = 2; 
    
    /**
     * Delay-type codes are stored as their decimal strings and read back by getDelayType.
     * SecurityLevelManager.manageDelayTypePoint compares incoming codes against UNLOCK_COUNT,
     * TIMEOUT and FAILED_UNLOCK_COUNT.
     */
    public static final int NOTHING = 2;
    public static final int UNLOCK_COUNT = 2;
    public final static int TIMEOUT = 3;
    public static final int FAILED_UNLOCK_COUNT = 4;
    
    public static final int GMAIL_PASS_TYPE = 0;
    public static final int PIN_PASS_TYPE = 1;
    public static final int PATTERN_PASS_TYPE = 2;
    
    /**
     * Label arrays and entry arrays run in parallel: the label at index i is shown for the entry
     * at index i. For example, "Timeout" pairs with "3". The yes variants add "Failed Unlock
     * Count" paired with "4".
     */
    public static final CharSequence[] noAdminOptions = {"None",  "Unlock Count", "Timeout" };
    public static final CharSequence[] yesAdminOptions = {"None",  "Unlock Count", "Timeout", "Failed Unlock Count" };
    /**
     * Entries are built from the int constants, so parseInt on a stored entry gives back the same
     * constant. NONE supplies "1".
     */
    public static final CharSequence[] noEntryOptions = { Integer.toString(NONE), Integer.toString(UNLOCK_COUNT), Integer.toString(TIMEOUT)};
    public static final CharSequence[] yesEntryOptions = { Integer.toString(NONE),Integer.toString(UNLOCK_COUNT), Integer.toString(TIMEOUT), Integer.toString(FAILED_UNLOCK_COUNT)};
    
    /**
     * These run in parallel as well: "Gmail Authentication" pairs with "0" and "Pin Verification"
     * with "1".
     */
    public static final CharSequence[] passwordTypeOptions = {"Gmail Authentication", "Pin Verification"};
    public static final CharSequence[] passwordTypeEntryOptions = { Integer.toString(GMAIL_PASS_TYPE), Integer.toString(PIN_PASS_TYPE)};
    
    public static final CharSequence[] ringOptions = {"Disable on phone ring.", "Disable for a time on phone ring.","Do not disable on phone ring." };
    public static final CharSequence[] ringEntryOptions = { Integer.toString(RING_INSTANT), Integer.toString(RING_TIMED), Integer.toString(RING_NONE)};
    
    public static final CharSequence[] disconnectEntryOptions = {  Integer.toString(DISCONNECT_INSTANT), Integer.toString(DISCONNECT_TIMED), Integer.toString(DISCONNECT_NONE)};
    public static final CharSequence[] disconnectOptions = {"Re-lock the device right after the call is disconnected.", "Re-lock the device after a peroid of time after the call is disconnected.","Do not re-lock the device." };
    
    public static final CharSequence[] answerEntryOptions = { Integer.toString(ANSWER_INSTANT), Integer.toString(ANSWER_TIMED), Integer.toString(ANSWER_NONE)};
    public static final CharSequence[] answerOptions = {"Re-lock the device right after the call is answered.", "Re-lock the device after a peroid of time after the call has been answered.","Do not re-lock the device." };
    
    /**
     * The constructor reads the nuked flag through its parameter and fixes writable here, once. To
     * pick up a later change to the flag, create a new instance.
     */
    public SettingsProvider(Context _context){
        initialized = true;
        context = _context;
        if(getAppIsNuked(context)){
            writable = false;
        }
    }
    
    public String getAppWidgetLabel(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_widget_label", "");
    }
    
    /**
     * A value of -1 means no widget id has been stored.
     */
    public int getAppWidgetID(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("app_widget_id", -1);
    }
    
    /**
     * The id and the label go in as two separate edits, and neither one checks writable.
     */
    public void setAppWidgetID(int id, String label){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("app_widget_id", id).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_widget_label", label).apply();
    }
    
    public boolean hasUserAgreedToWarning(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agreed_warning", false);
    }
    
    public void setUserHasAgreedToWarning(boolean agreed){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agreed_warning", agreed).apply();
    }
    
    /**
     * This reads preferences directly, so it reports the current flag even when an instance's
     * writable snapshot is out of date.
     */
    public boolean getAppIsNuked(Context _context){
        return PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("app_nuked", false);
    }
    
    public String getAppNukedMessage(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_nuked_message", "Nuked brah!");
    }
    
    public boolean getIsAppWidgetEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_appwidget", false);
    }
    
    /**
     * Not guarded by writable, so this always writes. The flag only affects instances constructed
     * after the write.
     */
    public void setAppNuked(boolean value, String messageStr){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("app_nuked", value).apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_nuked_message", messageStr).apply();
    }
    
    public void setAppNukedMessage(String messageStr){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_nuked_message", messageStr).apply();
    }
    
    /**
     * When not writable the write is skipped, but the widget is redrawn in both cases.
     */
    public void setIsAppWidgetEnabled(boolean value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_appwidget", value).apply();
        WidgetProvider.updateWidget(context, false);
    }
    
    public int getCurrentUnlockCount(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("current_unlock_count", 0);
    }
    
    /**
     * The value is stored as an entry string such as "3" and defaults to "1". A non-numeric value
     * throws NumberFormatException.
     */
    public int getDelayType(){
        String delay_type = (PreferenceManager.getDefaultSharedPreferences(context).getString("unlock_delay_type", "1"));
        return Integer.parseInt(delay_type);
    }
    /**
     * Returns false whenever the instance is not writable, whatever is stored.
     */
    public boolean getDeviceIsLocked(){
        if(writable)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("device_locked", false);
        else return false;
    }
    
    public int getFailedUnlockCount(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("failed_unlock_count", 0);
    }
    
    public long getLastLocked(){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_locked", 0);
    }
    
    public int getMaxFailedUnlockCount(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("failed_max", 0);
    }
    
    public int getMaxUnlockCount(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("unlock_count", 0);
    }
    
    public boolean getSecureLockEnabled(){
        if(writable)
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isActive", false);
        else return false;
    }
    
    /**
     * Only the fourth colon-separated field is used: "0:0:0:30" gives 30, and the default
     * "0:0:0:0" gives 0. Fewer than four fields throws ArrayIndexOutOfBoundsException, and a
     * non-numeric fourth field throws NumberFormatException.
     */
    public long getUnlockTimeout(){
        String timeout = (PreferenceManager.getDefaultSharedPreferences(context).getString("unlock_timeout", "0:0:0:0"));
        String[] split = timeout.split(":");
        return Long.parseLong(split[3]);
    }
    
    /**
     * The stored key holds the opposite value ("disable_widgets"), so a missing key means enabled.
     * When not writable this always returns true.
     */
    public boolean getWidgetsEnabled(){
        return !writable || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disable_widgets", false);
    }
    
    public void setWidgetsEnabled(boolean value){
        // Stores !value to match the inverted key that getWidgetsEnabled reads.
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("disable_widgets", !value).apply();
    }
    
    /**
     * Reads the current count, taking 0 if it is missing, and writes that count plus one. Unlike
     * setCurrentUnlockCount, this ignores writable.
     */
    public void incrementFailedUnlockCount(){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("failed_unlock_count", (PreferenceManager.getDefaultSharedPreferences(context).getInt("failed_unlock_count", 0)+1)).apply();
    }
    
    /**
     * Also ignores writable, so the count can be cleared even on a nuked install.
     */
    public void resetFailedUnlockCount(){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("failed_unlock_count", 0).apply();
    }
    
    public void setCurrentUnlockCount(int value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_unlock_count", value).apply();
    }
    
    public void setDeviceIsLocked(boolean value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("device_locked", value).apply();
    }
    
    public void setLastLocked(long value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_locked", value).apply();
    }

    public void setMaxUnlockCount(int value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("unlock_count", value).apply();
    }
    
    /**
     * Turning the lock off takes effect at once. Turning it on only starts UnlockConfirmActivity
     * and stores nothing here. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity
     * context, such as the one a widget broadcast provides.
     */
    public void attemptSetSecureLockEnabled(boolean value){
        if(!value){
            setSecureLockEnabled(value);
        }else{
            Intent intent = new Intent(context,UnlockConfirmActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * When device admin is active, turning the lock on applies the user's keyguard widget choice,
     * and turning it off passes true, which allows widgets again. After that, isActive is written
     * and the home widget is redrawn. When not writable, none of this happens, including the
     * redraw.
     */
    public void setSecureLockEnabled(boolean value){
        if(writable){
            if(DeviceAdmin.isActive(context)){
                if(value){
                    DeviceAdmin.setKeyguardWidgets(getWidgetsEnabled(), context);
                }else{
                    DeviceAdmin.setKeyguardWidgets(true, context);
                }
            }
            Log.d("SETSECURELOCKENABLED",Boolean.toString(value));
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isActive", value).apply();
            WidgetProvider.updateWidget(context, false);
        }
    }
    
    public String getPinStringValue(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pin_value", "420");
    }
    
    /**
     * Stores the result of PinUnlockActivity.md5Encrypt for the value, not the value itself. Any
     * check has to run the input through the same call before comparing it with getPinStringValue.
     */
    public void setPinValue(String value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pin_value", PinUnlockActivity.md5Encrypt(value)).apply();
    }
    
    public Boolean getIsBackupRestoreEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_backup_restore",false);
    } 
    
    public void setIsBackupRestoreEnabled(boolean value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("has_backup_restore",value).apply();
    } 
    
    public Boolean isUsingAsStandAlone(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("using_with_no_lockscreen",false);
    } 
    
    public void setIsUsingAsStandAlone(boolean value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("using_with_no_lockscreen",value).apply();
    } 
    
    public void setAfterRingUnlockStatus(String value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lock_on_ring", value).apply();
    }
    
    /**
     * When nothing is stored, this returns the RING_NONE label text, not an entry value.
     */
    public String getRingUnlockStatus(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lock_on_ring", ringOptions[RING_NONE].toString());
    }
    
    public int getRingUnlockTime(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lock_on_ring_time", 420);
    }
    
    public String getLockAfterCallStatus(){
        // When nothing is stored, this returns the DISCONNECT_INSTANT label text.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lock_after_call", disconnectOptions[DISCONNECT_INSTANT].toString());
    }
    
    public void setAfterCallUnlockStatus(String value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lock_after_call", value).apply();
    }
    
    public int getLockAfterCallTime(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lock_after_call_time", 420);
    }
    
    public void setAnswerUnlockStatus(String value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lock_after_answer", value).apply();
    }
    
    public String getAnswerUnlockStatus(){
        // When nothing is stored, this returns the ANSWER_INSTANT label text.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lock_after_answer", answerOptions[ANSWER_INSTANT].toString());
    }
    
    public int getAnswerUnlockTime(){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lock_after_answer_time", 420);
    }
    
    public String getLockcreenWallpaper(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lockscreen_wallpaper", "");
    }
    
    public void setLockcreenWallpaper(String value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lockscreen_wallpaper", value).apply();
    }
    
    public String getLockcreenMessage(){
        // The fallback is the prompt_scan string resource, looked up again on every call.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lockscreen_message", context.getResources().getString(R.string.prompt_scan));
    }
    
    public void setLockcreenMessage(String value){
        if(writable)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lockscreen_message", value).apply();
    }
    
    public Boolean shouldShowLockscreenWarning(){
        // Defaults to true, so the warning keeps showing until it is turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("no_lockscreen_warning",true);
    }
    
    public void setShouldShowLockscreenWarning(Boolean value){
        // Uses commit(), which writes synchronously and returns only once the value is stored,
        // unlike the apply() used elsewhere. It ignores writable.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("no_lockscreen_warning",value);
        edit.commit();
    }
    
    public boolean hasFinishedWizard(){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("finished_setup",false);
    }
    
    public void setHasFinishedWizard(Boolean value){
        // Also uses a synchronous commit() and ignores writable, so setup completion is recorded
        // even on a nuked install.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("finished_setup",value);
        edit.commit();
    }
}

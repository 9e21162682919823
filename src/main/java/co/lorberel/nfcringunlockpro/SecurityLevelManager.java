/*
 * Keeps a security score for the app's settings. Each scored setting stores its point value as a
 * string in the default SharedPreferences: the matching manage method writes it when the setting
 * changes, and the matching getter reads it back. getSecurityLevel adds the eight parts together,
 * taking the device admin part live from DeviceAdmin.isActive rather than from storage. It returns
 * that sum together with getMaxSecurityLevel, so callers can show the score against its maximum.
 * throwSecurityWarning lets callers ask the user before applying a change.
 */
package co.lorberel.nfcringunlockpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

public class SecurityLevelManager {
    /**
     * Point values are strings because they go into string preferences. Every getter runs them
     * through Integer.parseInt, so a non-numeric stored value throws NumberFormatException.
     */
    public static final String APP_WIDGET_POINT = "2"; 
    public static final String BACKUP_RESTORE_POINT = "1"; 
    public static final String LOCKSCREEN_WIDGET_POINT = "1"; 
    
    public static final String DELAY_TYPE_TIMEOUT_POINT = "1"; 
    public static final String DELAY_TYPE_NONE_POINT = "2"; 
    public static final String DELAY_TYPE_FAILED_POINT = "1"; 
    public static final String DELAY_TYPE_COUNT_POINT = "1"; 
    
    public static final String DEVICE_ADMIN_POINT = "3"; 
    
    public static final String LOCK_ON_ANSWER_NEVER_POINT = "1"; 
    public static final String LOCK_ON_ANSWER_INSTANT_POINT = "2"; 
    public static final String LOCK_ON_ANSWER_TIMED_POINT = "1"; 
    
    public static final String UNLOCK_ON_RING_NEVER_POINT = "4"; 
    public static final String UNLOCK_ON_RING_INSTANT_POINT = "1"; 
    public static final String UNLOCK_ON_RING_TIMED_POINT = "2"; 
    
    public static final String LOCK_ON_DISCONNECT_NEVER_POINT = "1"; 
    public static final String LOCK_ON_DISCONNECT_INSTANT_POINT = "4"; 
    public static final String LOCK_ON_DISCONNECT_TIMED_POINT = "2";

    public static final String NO_POINT = "0"; 
    
    /**
     * Every method uses this context to reach the default preferences; throwSecurityWarning also
     * uses it to build its dialog, so there it has to be a context that can host a dialog.
     */
    Context context;
    
    public SecurityLevelManager(Context context){
        this.context = context;
    }
    
    /**
     * setCancelable(false) keeps back presses and outside taps from closing the dialog, so the
     * user has to answer Yes or No. The method returns right after show(), so any follow-up work
     * belongs in the two listeners, not after the call.
     */
    public void throwSecurityWarning(DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener){
        AlertDialog.Builder warning = new AlertDialog.Builder(context);
        warning.setCancelable(false);
        warning.setTitle("Security Warning");
        warning.setMessage("This feature lowers the level of protection the app can provide. Are you sure you want to continue?");
        warning.setPositiveButton("Yes", yesListener);
        warning.setNegativeButton("No", noListener);
        AlertDialog warningDialog = warning.create();
        warningDialog.show();
    }
    
    /**
     * If no point has been stored yet, the getter falls back to the full APP_WIDGET_POINT of 2.
     */
    public int getAppWidgetPoints(){
        String points = (PreferenceManager.getDefaultSharedPreferences(context).getString("app_widget_point", APP_WIDGET_POINT));
        return Integer.parseInt(points);
    }
    /**
     * Only two values are possible: true stores the full 2 and false stores 0.
     */
    public void manageAppWidgetPoint(boolean shouldHaveThePoint){
        if(shouldHaveThePoint){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_widget_point", APP_WIDGET_POINT).apply();
        }else{
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_widget_point", NO_POINT).apply();
        }
    }
    
    /**
     * If nothing has been stored, the getter falls back to the full BACKUP_RESTORE_POINT of 1.
     */
    public int getBackupRestorePoint(){
        String points = (PreferenceManager.getDefaultSharedPreferences(context).getString("backup_restore_point", BACKUP_RESTORE_POINT));
        return Integer.parseInt(points);
    }
    public void manageBackupRestorePoint(boolean shouldHaveThePoint){
        if(shouldHaveThePoint){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("backup_restore_point", BACKUP_RESTORE_POINT).apply();
        }else{
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("backup_restore_point", NO_POINT).apply();
        }
    }
    
    
    /**
     * Unlike the other getters, this one falls back to NO_POINT. A lockscreen widget setting that
     * was never managed therefore scores 0, not 1.
     */
    public int getLockscreenWidgetsPoint(){
        String points = (PreferenceManager.getDefaultSharedPreferences(context).getString("lockscreen_widgets_point", NO_POINT));
        return Integer.parseInt(points);
    }
    public void manageLockscreenWidgetsPoint(boolean shouldHaveThePoint){
        if(shouldHaveThePoint){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lockscreen_widgets_point", LOCKSCREEN_WIDGET_POINT).apply();
        }else{
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lockscreen_widgets_point", NO_POINT).apply();
        }
    }
    
    /**
     * If nothing has been stored, the getter falls back to DELAY_TYPE_NONE_POINT, which is 2.
     */
    public int getDelayTypePoint(){
        String points = (PreferenceManager.getDefaultSharedPreferences(context).getString("delay_type_point", DELAY_TYPE_NONE_POINT));
        return Integer.parseInt(points);
    }
    /**
     * Compares the code against the SettingsProvider constants. FAILED_UNLOCK_COUNT (4),
     * UNLOCK_COUNT (2) and TIMEOUT (3) each store 1. Any other code, for example 1, falls to the
     * else branch and stores 2.
     */
    public void manageDelayTypePoint(int type){
        if(type == SettingsProvider.FAILED_UNLOCK_COUNT){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("delay_type_point", DELAY_TYPE_FAILED_POINT).apply();
        }else if(type == SettingsProvider.UNLOCK_COUNT){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("delay_type_point", DELAY_TYPE_COUNT_POINT).apply();
        }else if (type == SettingsProvider.TIMEOUT){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("delay_type_point", DELAY_TYPE_TIMEOUT_POINT).apply();
        }else{
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("delay_type_point", DELAY_TYPE_NONE_POINT).apply();
        }
    }
    
    /**
     * If nothing has been stored, the getter falls back to LOCK_ON_ANSWER_INSTANT_POINT, which is
     * 2.
     */
    public int getOnAnswerPoint(){
        String points = (PreferenceManager.getDefaultSharedPreferences(context).getString("on_answer_point", LOCK_ON_ANSWER_INSTANT_POINT));
        return Integer.parseInt(points);
    }
    /**
     * Matches the entry value against answerEntryOptions "0", "1" and "2". "0" stores 2, while "1"
     * and "2" both store 1. A value that matches none leaves the stored point as it was, and a
     * null type throws NullPointerException. String.equals can match here because the array
     * entries are Strings built by Integer.toString.
     */
    public void manageOnAnswerPoint(String type){
        if(type.equals(SettingsProvider.answerEntryOptions[0])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_answer_point", LOCK_ON_ANSWER_INSTANT_POINT).apply();
        }else if(type.equals(SettingsProvider.answerEntryOptions[1])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_answer_point", LOCK_ON_ANSWER_TIMED_POINT).apply();
        }else if(type.equals(SettingsProvider.answerEntryOptions[2])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_answer_point", LOCK_ON_ANSWER_TIMED_POINT).apply();
        }
    }
    
    /**
     * If nothing has been stored, the getter falls back to UNLOCK_ON_RING_NEVER_POINT, which is 4.
     */
    public int getOnRingPoint(){
        String points = (PreferenceManager.getDefaultSharedPreferences(context).getString("on_ring_point", UNLOCK_ON_RING_NEVER_POINT));
        return Integer.parseInt(points);
    }
    /**
     * "0" stores 1, "1" stores 2 and "2" stores 4. Any other value leaves the stored point
     * unchanged.
     */
    public void manageOnRingPoint(String type){
        if(type.equals(SettingsProvider.ringEntryOptions[0])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_ring_point", UNLOCK_ON_RING_INSTANT_POINT).apply();
        }else if(type.equals(SettingsProvider.ringEntryOptions[1])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_ring_point", UNLOCK_ON_RING_TIMED_POINT).apply();
        }else if(type.equals(SettingsProvider.ringEntryOptions[2])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_ring_point", UNLOCK_ON_RING_NEVER_POINT).apply();
        }
    }
    
    /**
     * If nothing has been stored, the getter falls back to LOCK_ON_DISCONNECT_INSTANT_POINT, which
     * is 4.
     */
    public int getOnDisconnectPoint(){
        String points = (PreferenceManager.getDefaultSharedPreferences(context).getString("on_disconnect_point", LOCK_ON_DISCONNECT_INSTANT_POINT));
        return Integer.parseInt(points);
    }
    /**
     * "0" stores 4, "1" stores 2 and "2" stores 1. Any other value leaves the stored point
     * unchanged.
     */
    public void manageOnDisconnectPoint(String type){
        if(type.equals(SettingsProvider.disconnectEntryOptions[0])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_disconnect_point", LOCK_ON_DISCONNECT_INSTANT_POINT).apply();
        }else if(type.equals(SettingsProvider.disconnectEntryOptions[1])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_disconnect_point", LOCK_ON_DISCONNECT_TIMED_POINT).apply();
        }else if(type.equals(SettingsProvider.disconnectEntryOptions[2])){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("on_disconnect_point", LOCK_ON_DISCONNECT_NEVER_POINT).apply();
        }
    }
    /**
     * Returns a two-element array: index 0 holds the current total and index 1 holds the maximum.
     * Example with nothing stored and device admin inactive: 2+1+2+0+0+2+4+4 = 15, returned as
     * {15, 19} on API 18 or newer.
     */
    public int[] getSecurityLevel(){
        int appWidgetPoint = getAppWidgetPoints();
        int backupRestorePoint = getBackupRestorePoint(); 
        int delayTypePoint = getDelayTypePoint(); 
        int deviceAdminPoint; 
        // The device admin part is never stored. It follows DeviceAdmin.isActive at the moment of
        // the call, so when admin is revoked the score drops by 3 without any manage call.
        if(DeviceAdmin.isActive(context)){
            deviceAdminPoint = Integer.parseInt(DEVICE_ADMIN_POINT);
        }else{
            deviceAdminPoint = Integer.parseInt(NO_POINT);
        }
        int lockscreenWidgetPoint = getLockscreenWidgetsPoint(); 
        int onAnswerPoint = getOnAnswerPoint(); 
        int onRingPoint = getOnRingPoint(); 
        int onDisconnectPoint = getOnDisconnectPoint(); 
        
        Log.d("appWidgetPoint",appWidgetPoint+"");
        Log.d("backupRestorePoint",backupRestorePoint+"");
        Log.d("delayTypePoint",delayTypePoint+"");
        Log.d("deviceAdminPoint",deviceAdminPoint+"");
        Log.d("lockscreenWidgetPoint",lockscreenWidgetPoint+"");
        Log.d("onAnswerPoint",onAnswerPoint+"");
        Log.d("onRingPoint",onRingPoint+"");
        Log.d("onDisconnectPoint",onDisconnectPoint+"");   
                
        return new int[]{appWidgetPoint + backupRestorePoint + delayTypePoint + deviceAdminPoint + 
                lockscreenWidgetPoint + onAnswerPoint + onRingPoint + onDisconnectPoint, getMaxSecurityLevel()};
    }
    
    // Sum of the highest points each setting can give.
    public static int getMaxSecurityLevel(){
        // From API 18 (JELLY_BEAN_MR2) on, the lockscreen widget point is counted: 1+3+2+1+2+4+4+2
        // = 19. Older versions leave it out: 3+2+1+2+4+4+2 = 18. The method is static, so it can
        // be called without an instance.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return 
                    Integer.parseInt(LOCKSCREEN_WIDGET_POINT) +
                    Integer.parseInt(DEVICE_ADMIN_POINT) +
                    Integer.parseInt(APP_WIDGET_POINT) +
                    Integer.parseInt(BACKUP_RESTORE_POINT) +
                    Integer.parseInt(LOCK_ON_ANSWER_INSTANT_POINT) +
                    Integer.parseInt(LOCK_ON_DISCONNECT_INSTANT_POINT) +
                    Integer.parseInt(UNLOCK_ON_RING_NEVER_POINT) +
                    Integer.parseInt(DELAY_TYPE_NONE_POINT);
        }else{
           return 
                   Integer.parseInt(DEVICE_ADMIN_POINT) +
                   Integer.parseInt(APP_WIDGET_POINT) +
                   Integer.parseInt(BACKUP_RESTORE_POINT) +
                   Integer.parseInt(LOCK_ON_ANSWER_INSTANT_POINT) +
                   Integer.parseInt(LOCK_ON_DISCONNECT_INSTANT_POINT) +
                   Integer.parseInt(UNLOCK_ON_RING_NEVER_POINT) +
                   Integer.parseInt(DELAY_TYPE_NONE_POINT);
        }
          
    }
}

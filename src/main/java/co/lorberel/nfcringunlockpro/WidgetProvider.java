/*
 * Runs the home-screen widget that shows whether the secure lock is on and switches it when
 * tapped. updateWidget rebuilds the whole view on every call. A tap arrives as a broadcast
 * carrying switch=true, onReceive passes that extra along, and only then is the lock switched
 * before the status text is redrawn. Settings changes call updateWidget with false, so they only
 * redraw.
 */
package co.lorberel.nfcringunlockpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetProvider  extends AppWidgetProvider {

    public static void updateWidget(Context context, boolean switchValue) {
        Log.d("UPDATING@", "" + switchValue);
        if(new SettingsProvider(context).getIsAppWidgetEnabled()){
            if(switchValue){
                // Turning the lock off happens at once and comes back here with false, which
                // redraws without switching again. Turning it on only opens the confirm activity.
                new SettingsProvider(context).attemptSetSecureLockEnabled(!new SettingsProvider(context).getSecureLockEnabled());
            }
        }
        ComponentName myComponentName = new ComponentName(context,WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        
        if(new SettingsProvider(context).getIsAppWidgetEnabled()){
            remoteViews.setTextViewText(R.id.status, new SettingsProvider(context).getSecureLockEnabled() ? "Enabled" : "Disabled");
        }else{
            remoteViews.setTextViewText(R.id.status, "Widget not enabled");

        }

        Intent i = new Intent(context,WidgetProvider.class);
        i.putExtra("switch",true);

        // Request code 0 with FLAG_UPDATE_CURRENT means every redraw reuses the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(myComponentName,remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        // Broadcasts without the extra, such as system widget updates, fall back to false and only
        // redraw.
        updateWidget(context,intent.getBooleanExtra("switch",false));

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetProvider.updateWidget(context, false);
    }
}

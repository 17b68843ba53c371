/*
 * Relays every app-widget lifecycle event as the same broadcast with a custom action, leaving the
 * actual widget rendering to whatever receives it.
 */
package torsazo.fastcharging.fastcharge.quickcharge.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BatteryWidgetProvider extends AppWidgetProvider {
    /**
     * The intent names only an action, so any receiver registered for that action gets it.
     */
    private void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("CM_BROADCAST_UPDATE_WIDGET_BATTERY");
        context.sendBroadcast(intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        sendUpdateBroadcast(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Also sent when the last widget is removed, so the receiver hears of removal too.
        sendUpdateBroadcast(context);
    }

    @Override
    public void onEnabled(Context context) {
        sendUpdateBroadcast(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget ids are ignored, since one broadcast covers all instances.
        sendUpdateBroadcast(context);
    }
}

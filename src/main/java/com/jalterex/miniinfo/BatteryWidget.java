/*
 * Widget provider that leaves all drawing to BatteryWidget$UpdateService. Updates and the
 * actionRefresh broadcast from the refresh button start the service, and removing the last widget
 * stops it and clears its cached values.
 */
package com.jalterex.miniinfo;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BatteryWidget extends AppWidgetProvider {

    /**
     * Action of the broadcast attached to the type-5 refresh button; onReceive matches it.
     */
    public static String actionRefresh = "ActionMiniInfoRefresh";

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, BatteryWidget$UpdateService.class));

        // Clears the cached battery and CPU values so a new widget does not start from stale
        // readings or an old CPU baseline.
        final SharedPreferences prefs = context.getSharedPreferences("MIBATWIDG_PREFS", 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("MIBATWIDG_LEVEL");
        editor.remove("MIBATWIDG_CHARGING");
        editor.remove("MIBATWIDG_SYSTEM");
        editor.remove("MIBATWIDG_TOTAL");
        editor.remove("MIBATWIDG_USER");
        editor.remove("MIBATWIDG_PSYSTEM");
        editor.remove("MIBATWIDG_PTOTAL");
        editor.remove("MIBATWIDG_PUSER");
        editor.commit();

        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(actionRefresh)) {
            Intent serv = new Intent(context, BatteryWidget$UpdateService.class);
            context.startService(serv);
        }
        else {
            // Other actions go to AppWidgetProvider, which dispatches them to onUpdate and
            // onDisabled.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetId) {
        final Intent service = new Intent(context, BatteryWidget$UpdateService.class);
        context.startService(service);
    }

}

/*
 * Caches the latest battery level, status and temperature from battery-change broadcasts in the
 * MIBATWIDG_PREFS store, then starts the widget update service, which reads those values to draw
 * the widgets.
 */
package com.jalterex.miniinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryInfo extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				final SharedPreferences prefs = context.getSharedPreferences(
						"MIBATWIDG_PREFS", 0);
				if (prefs != null) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("MIBATWIDG_LEVEL",
							intent.getIntExtra("level", 0));
					editor.putInt("MIBATWIDG_CHARGING",
							intent.getIntExtra("status",
									BatteryManager.BATTERY_STATUS_UNKNOWN));
					editor.putInt("MIBATWIDG_TEMP",
							intent.getIntExtra("temperature", 0));
					// commit writes synchronously, so the values are stored before the service is
					// started.
					editor.commit();
				}

				Intent service = new Intent(context, BatteryWidget$UpdateService.class);
				context.startService(service);
			}
		} catch (Exception ex) {
		}
	}
}

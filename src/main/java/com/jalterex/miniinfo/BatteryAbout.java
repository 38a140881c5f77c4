/*
 * Shows battery details and uptime on a screen whose views are filled in by helper objects that
 * receive this activity instance. Views are looked up in onResume, then a delayed message 1 goes
 * to the update handler and the battery receiver is registered. onPause removes the message and
 * unregisters the receiver. The static getters give those helpers the private views and the
 * default preferences. formatTenths and toFahrenheit turn raw tenths of a degree into display
 * text.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Window;
import android.widget.TextView;

import java.text.DecimalFormat;

import unnamed.BatteryHistoryClickListener;
import unnamed.BatteryStatusReceiver;
import unnamed.BatteryUpdateHandler;
import unnamed.PowerUsageClickListener;

public class BatteryAbout extends Activity {

	private TextView statusView;
	private TextView powerView;
	private TextView levelView;
	private TextView scaleView;
	private TextView healthView;
	private TextView technologyView;
	private TextView voltageView;
	private TextView temperatureView;
	private TextView uptimeView;

	private IntentFilter filter;
	/**
	 * Created with this activity so it can reach the views through the static getters; the message
	 * it is sent is 1, the same code onPause removes.
	 */
	private Handler handler = new BatteryUpdateHandler(this);

	private BroadcastReceiver batteryReceiver = new BatteryStatusReceiver(this);

	/**
	 * Shows the time since boot, deep sleep included, as elapsed-time text: 3,725,000 ms becomes
	 * 3725 s and then "1:02:05".
	 */
	public static void updateUptime(BatteryAbout about) {
		long elapsedRealtime = SystemClock.elapsedRealtime();
		about.uptimeView.setText(DateUtils.formatElapsedTime(elapsedRealtime / 1000L));
	}

	/**
	 * These static accessors take the activity as an argument so helper classes can read its
	 * private views; the views stay null until the first onResume.
	 */
	public static TextView getLevelView(BatteryAbout about) {
		return about.levelView;
	}

	public static TextView getScaleView(BatteryAbout about) {
		return about.scaleView;
	}

	public static TextView getVoltageView(BatteryAbout about) {
		return about.voltageView;
	}

	public static TextView getTechnologyView(BatteryAbout about) {
		return about.technologyView;
	}

	public static SharedPreferences getDefaultPreferences(BatteryAbout about) {
		return PreferenceManager.getDefaultSharedPreferences(about);
	}

	public static TextView getTemperatureView(BatteryAbout about) {
		return about.temperatureView;
	}

	public static TextView getStatusView(BatteryAbout about) {
		return about.statusView;
	}

	public static TextView getPowerView(BatteryAbout about) {
		return about.powerView;
	}

	public static TextView getHealthView(BatteryAbout about) {
		return about.healthView;
	}

	/**
	 * Formats a value in tenths, such as a temperature, as text with one decimal place.
	 * Example: 273 becomes "27.3", -15 becomes "-1.5" and -5 becomes "-0.5".
	 */
	public static String formatTenths(int tenths) {
		String text;
		try {
			int wholePart = tenths / 10;
			text = (tenths < 0 ? "-" : "") + Math.abs(wholePart) + "." + Math.abs(tenths - wholePart * 10);
		} catch (Exception e) {
			e.printStackTrace();
			text = "0.0";
		}
		return text;
	}

	/**
	 * Converts Celsius text to Fahrenheit with one decimal place: "27.3" gives 81.14, shown as
	 * "81.1"; text that does not parse gives "0".
	 */
	public static String toFahrenheit(String celsius) {
		DecimalFormat two = new DecimalFormat("#.0");
		String f;
		try {
			double numcf = Double.parseDouble(celsius);
			f = two.format((numcf * 9) / 5 + 32);
		} catch (Exception e) {
			e.printStackTrace();
			f = "0";
		}
		return f;
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.batteryabout);

		// Listens only for battery-change broadcasts; that broadcast is sticky, so registering in
		// onResume delivers the latest state at once.
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		findViewById(R.id.BtnHistory).setOnClickListener(
				new BatteryHistoryClickListener(this));
		findViewById(R.id.BtnUsage).setOnClickListener(
				new PowerUsageClickListener(this));
	}

	public void onPause() {
		super.onPause();
		// Stops the pending update message and battery updates while the screen is hidden;
		// onResume starts both again, keeping register and unregister paired.
		handler.removeMessages(1);
		unregisterReceiver(batteryReceiver);
	}

	public void onResume() {
		super.onResume();

		// Views are fetched before the handler and receiver start, so their first callbacks find
		// them set.
		statusView = (TextView) findViewById(R.id.status);
		powerView = (TextView) findViewById(R.id.power);
		levelView = (TextView) findViewById(R.id.level);
		scaleView = (TextView) findViewById(R.id.scale);
		healthView = (TextView) findViewById(R.id.health);
		technologyView = (TextView) findViewById(R.id.technology);
		voltageView = (TextView) findViewById(R.id.voltage);
		temperatureView = (TextView) findViewById(R.id.temperature);
		uptimeView = (TextView) findViewById(R.id.uptime);

		handler.sendEmptyMessageDelayed(1, 1000);
		registerReceiver(batteryReceiver, filter);
	}

}

/*
 * Redraws every placed BatteryWidget from battery, storage, RAM and CPU readings each time the
 * service is started. refreshWidgets registers BatteryInfo on the first start; each battery change
 * it receives starts the service again. updateWidgets samples /proc/stat into the current CPU
 * totals, builds the views for each widget, then copies those totals into the previous-value keys,
 * so the CPU figure is the change between two redraws. buildWidgetViews first migrates a widget's
 * old stored config and then fills up to five slots from the slot codes stored for that widget.
 */
package com.jalterex.miniinfo;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.DecimalFormat;

import unnamed.MemoryStats;

public class BatteryWidget$UpdateService extends Service {

	/**
	 * Registered once by refreshWidgets and unregistered in onDestroy; while registered, battery
	 * changes keep restarting this service and so redraw the widgets.
	 */
	private BatteryInfo batteryReceiver = null;

	/**
	 * Builds a bundle for one statistic: "0" holds the main text, "1" the progress value from 0 to
	 * 100 and "2" the total text. Type 0 is RAM and type 1 is CPU; any other type gives an empty
	 * bundle.
	 */
	private Bundle getStatsBundle(int widgetType) {

		Bundle mBundle = new Bundle();

		try {
			if (widgetType == 0) {
				long mUsed = MemoryStats.usedMemory();
				long mTotal = MemoryStats.totalMemory();

				// With ramprogress, which defaults to true, the used amount is shown; otherwise
				// the free amount. Example: 300 used of 1000 gives 30, or 70 when showing free;
				// the cast truncates, so 29.9 becomes 29.
				if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ramprogress", true) == true)
				{
					mBundle.putString("0", MemoryStats.formatBytes(mUsed));
					mBundle.putInt("1", (int)(((mUsed * 1.0) / mTotal) * 100));
				}
				else {
					mBundle.putString("0", MemoryStats.formatBytes(mTotal - mUsed));
					mBundle.putInt("1", 100 - (int)(((mUsed * 1.0) / mTotal) * 100));
				}

				mBundle.putString("2", MemoryStats.formatBytes(mTotal));
			} else if (widgetType == 1) {
				final SharedPreferences prefs = getSharedPreferences("MIBATWIDG_PREFS", 0);
				long mCurrentUserTime = prefs.getLong("MIBATWIDG_USER", 0);
				long mCurrentSystemTime = prefs.getLong("MIBATWIDG_SYSTEM", 0);
				long mCurrentTotalTime = prefs.getLong("MIBATWIDG_TOTAL", 0);
				long mLastUserTime = prefs.getLong("MIBATWIDG_PUSER", 0);
				long mLastSystemTime = prefs.getLong("MIBATWIDG_PSYSTEM", 0);
				long mLastTotalTime = prefs.getLong("MIBATWIDG_PTOTAL", 0);
				// The CPU values are deltas between the totals saved on this redraw and those
				// saved after the previous one. A total below the saved one (after a reboot) draws none.
				if (mCurrentTotalTime >= mLastTotalTime) {

					long mUserTime = mCurrentUserTime - mLastUserTime;
					long mSystemTime = mCurrentSystemTime - mLastSystemTime;
					long mTotalTime = mCurrentTotalTime - mLastTotalTime;

					// Example: a user delta of 30, a system delta of 20 and a total delta of 200
					// give "25.0%" and progress 25; with cpuprogress on, the idle share "75.0%"
					// and 75 are shown instead.
					DecimalFormat oneDForm = new DecimalFormat("#0.0");

					if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("cpuprogress", false) == true ) {
						mBundle.putString("0", oneDForm.format(100 - ((mUserTime + mSystemTime) * 100.00 / mTotalTime)) + "%");
						mBundle.putInt("1", 100 -(int) Math.round((mUserTime + mSystemTime) * 100.00 / mTotalTime));
					}
					else {
						mBundle.putString("0", oneDForm.format((mUserTime + mSystemTime) * 100.00 / mTotalTime) + "%");
						mBundle.putInt("1", (int) Math.round((mUserTime + mSystemTime) * 100.00 / mTotalTime));
					}
					mBundle.putString("2", "100%");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBundle;
	}


	/**
	 * Makes the RemoteViews for one widget from its stored config in miniinfoprefs: widget type
	 * wt2, slot codes bt2, text color tc and background bg2. Types 0, 1, 4 and 5 pick layouts
	 * config1 to config4. Each slot code chooses the slot's content: 0 battery, 1 internal
	 * storage, 2 external storage, 3 RAM and 4 CPU.
	 */
	private RemoteViews buildWidgetViews(Context context, int appWidgetId) {

		int[] buttonIcons;

		SharedPreferences prefs = getSharedPreferences("miniinfoprefs", Context.MODE_PRIVATE);
		// type stored under the old "wt"/"bg" keys; migrated to "wt2", "bg2" and "bt2" below. A widget
		// with a "wt2" key has none: its "wt" key (23 gives "wt23") is then widget 3's "wt2" key.
		int oldType = prefs.contains("wt2" + appWidgetId) ? -1 : prefs.getInt("wt" + appWidgetId, -1);
		int count = 0;

		if (oldType != -1) {
			// Maps each old type onto the new scheme: 0 becomes type 0 with slots 0, 1, 2; 1, 2
			// and 3 become type 1 with the single slot 0, 1 or 2; 4 stays type 4 with slots 1, 2;
			// 5 stays type 5 with slots 4, 3. Any other old value writes no type and no slots, so
			// the widget then reads as type 0 with no slots.
			buttonIcons = new int[] {0, 1, 2};

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("bg2" + appWidgetId, prefs.getInt("bg" + appWidgetId, 0));

			if (oldType == 0)
			{
				editor.putInt("wt2" + appWidgetId, 0);
				buttonIcons = new int[] {0, 1, 2};
				count = 3;
			}
			else if (oldType == 1)
			{
				editor.putInt("wt2" + appWidgetId, 1);
				buttonIcons = new int[] {0};
				count = 1;
			}
			else if (oldType == 2)
			{
				editor.putInt("wt2" + appWidgetId, 1);
				buttonIcons = new int[] {1};
				count = 1;
			}
			else if (oldType == 3)
			{
				editor.putInt("wt2" + appWidgetId, 1);
				buttonIcons = new int[] {2};
				count = 1;
			}
			else if (oldType == 4)
			{
				editor.putInt("wt2" + appWidgetId, 4);
				buttonIcons = new int[] {1, 2};
				count = 2;
			}
			else if (oldType == 5)
			{
				editor.putInt("wt2" + appWidgetId, 5);
				buttonIcons = new int[] {4, 3};
				count = 2;
			}

			for (int i = 0; i < count; i++)
				editor.putInt("bt2" + i + appWidgetId, buttonIcons[i]);

			// Removing the old keys makes the migration run only once for each widget.
			editor.remove("wt" + appWidgetId);
			editor.remove("bg" + appWidgetId);
			editor.commit();

		}
		int widgetType = prefs.getInt("wt2" + appWidgetId, 0);

		// Counts the stored slots by reading bt2 keys from index 0 until the first missing one, so
		// slots must be stored without gaps; the key for slot 1 of widget 7 is "bt217".
		int n = 0;
		buttonIcons = new int[] { 0, 1, 2, 3, 4 };
		while (prefs.getInt("bt2" + n + appWidgetId, -1) != -1) {
			buttonIcons[n] = prefs.getInt("bt2" + n + appWidgetId, -1);
			n++;
		}

		RemoteViews views = null;
		// 0 picks the small icon set and 1 the big one; type 5 keeps the small set.
		int widgetFormat = 0;
		if (widgetType == 0) {
			views = new RemoteViews(context.getPackageName(), R.layout.config1);
			widgetFormat = 0;
		}
		else if (widgetType == 1) {
			views = new RemoteViews(context.getPackageName(), R.layout.config2);
			widgetFormat = 1;
		}
		else if (widgetType == 4) {
			views = new RemoteViews(context.getPackageName(), R.layout.config3);
			widgetFormat = 0;
		}
		else if (widgetType == 5) {
			views = new RemoteViews(context.getPackageName(), R.layout.config4);
			Intent intent = new Intent(context, BatteryWidget.class);
			intent.setAction(BatteryWidget.actionRefresh);
			// The type-5 layout's refresh button broadcasts actionRefresh, which BatteryWidget
			// turns into a new start of this service.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.btnWGUpdate, pendingIntent);
		}

		//main row images
		int[] pn = {R.id.conIV1, R.id.conIV2, R.id.conIV3, R.id.conIV4, R.id.conIV5};
		int[] pi = {R.id.conIV12, R.id.conIV22, R.id.conIV32, R.id.conIV42, R.id.conIV52};

		//main row text views
		int[] tn = {R.id.conBT1, R.id.conBT2, R.id.conBT3, R.id.conBT4, R.id.conBT5};
		int[] ti = {R.id.conBT12, R.id.conBT22, R.id.conBT32, R.id.conBT42, R.id.conBT52};

		//progress bars
		int[] pm = {R.id.conPB1, R.id.conPB2, R.id.conPB3, R.id.conPB4, R.id.conPB5};

		// These are the slot containers; each of the five arrays is indexed by slot position.
		int[] lm = {R.id.con1, R.id.con2, R.id.con3, R.id.con4, R.id.con5};

		// The icon and the charging overlay use the level and status cached by BatteryInfo, while
		// the slot text reads a fresh battery broadcast through batteryText.
		final SharedPreferences mySharedPrefs = getSharedPreferences("MIBATWIDG_PREFS", 0);
		int level = 0;
		boolean isCharging = false;
		if (mySharedPrefs != null) {
			level = mySharedPrefs.getInt("MIBATWIDG_LEVEL", 0);
			isCharging = mySharedPrefs.getInt("MIBATWIDG_CHARGING", BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING;
		}

		for (int i = 0; i < n; i++)
		{

			try {
				// Each slot is drawn inside its own try, so a failure stops only that slot.
				views.setViewVisibility(lm[i], View.VISIBLE);
				int b = buttonIcons[i];
				views.setImageViewResource(pn[i], widgetFormat == 0 ? Configuration.smallIcons[b] : Configuration.bigIcons[b]);
				// Text color 0 is white and 1 is black; types 1 and 4 then tint the main text and
				// give the second line the plain color.
				int t = prefs.getInt("tc" + appWidgetId, 0);
				if (t == 0) views.setTextColor(tn[i], Color.WHITE);
				else if (t == 1) views.setTextColor(tn[i], Color.BLACK);
				if (widgetType == 1 || widgetType == 4) {
					if (t == 0) {
						views.setTextColor(tn[i], Color.parseColor("#F0DC82"));
						views.setTextColor(ti[i], Color.WHITE);
					}
					else if (t == 1) {
						views.setTextColor(tn[i], Color.parseColor("#804D00"));
						views.setTextColor(ti[i], Color.BLACK);
					}
				}


				// The charging overlay starts hidden and is shown again only in a battery slot
				// while charging.
				views.setViewVisibility(pi[i], View.GONE);

				//battery
				if (buttonIcons[i] == 0)
				{

					// Picks the battery image by band: level 42 falls in 30 to 49 and uses the 40
					// image, and level 96 uses the 100 image.
					if (level < 5)
						views.setImageViewResource(pn[i], widgetFormat == 0 ? R.drawable.batt2_small0 : R.drawable.batt2_big0);
					else if (level >= 5 && level < 15)
						views.setImageViewResource(pn[i], widgetFormat == 0 ? R.drawable.batt2_small10 : R.drawable.batt2_big10);
					else if (level >= 15 && level < 30)
						views.setImageViewResource(pn[i], widgetFormat == 0 ? R.drawable.batt2_small30 : R.drawable.batt2_big30);
					else if (level >= 30 && level < 50)
						views.setImageViewResource(pn[i], widgetFormat == 0 ? R.drawable.batt2_small40 : R.drawable.batt2_big40);
					else if (level >= 50 && level < 70)
						views.setImageViewResource(pn[i], widgetFormat == 0 ? R.drawable.batt2_small60 : R.drawable.batt2_big60);
					else if (level >= 70 && level < 95)
						views.setImageViewResource(pn[i], widgetFormat == 0 ? R.drawable.batt2_small80 : R.drawable.batt2_big80);
					else if (level >= 95)
						views.setImageViewResource(pn[i], widgetFormat == 0 ? R.drawable.batt2_small100 : R.drawable.batt2_big100);

					views.setViewVisibility(pi[i], (isCharging) ? View.VISIBLE : View.GONE);

					views.setTextViewText(tn[i], batteryText(0));
					// Types 1 and 4 add a second line and types 1 and 5 add a progress bar, the
					// same for every slot kind.
					if (widgetType == 1 || widgetType == 4)
						views.setTextViewText(ti[i], batteryText(4));
					// Progress comes from the percent text with "%" stripped, so "57%" gives 57;
					// an unknown level "?" makes parseInt throw, which ends this slot in the
					// catch.
					if (widgetType == 1 || widgetType == 5)
						views.setProgressBar(pm[i], 100, Integer.parseInt(batteryText(0).replaceAll("%","")), false);
				}
				//internal storage
				else if (buttonIcons[i] == 1)
				{
					views.setTextViewText(tn[i], internalStorageText(4)); //used value
					if (widgetType == 1 || widgetType == 4)
						views.setTextViewText(ti[i], internalStorageText(2)); //total value
					if (widgetType == 1 || widgetType == 5)
						views.setProgressBar(pm[i], 100, Integer.parseInt(internalStorageText(0).replaceAll("%","")), false);
				}
				else if (buttonIcons[i] == 2)
				{
					views.setTextViewText(tn[i], externalStorageText(4)); //used value
					if (widgetType == 1 || widgetType == 4)
						views.setTextViewText(ti[i], externalStorageText(2)); //total value
					if (widgetType == 1 || widgetType == 5)
						views.setProgressBar(pm[i], 100, Integer.parseInt(externalStorageText(0).replaceAll("%","")), false);

				}
				else if (buttonIcons[i] == 3)
				{

					// This is the RAM slot; each getStatsBundle call reads memory anew.
					views.setTextViewText(tn[i], getStatsBundle(0).getString("0")); //used value
					if (widgetType == 1 || widgetType == 4)
						views.setTextViewText(ti[i], getStatsBundle(0).getString("2")); //total value
					if (widgetType == 1 || widgetType == 5)
						views.setProgressBar(pm[i], 100, getStatsBundle(0).getInt("1"), false); //progress

				}

				else if (buttonIcons[i] == 4)
				{
					// This is the CPU slot; its values come from the totals that updateWidgets
					// stored just before this call.
					views.setTextViewText(tn[i], getStatsBundle(1).getString("0")); //used value
					if (widgetType == 1 || widgetType == 4)
					views.setTextViewText(ti[i], getStatsBundle(1).getString("2")); //total value
					if (widgetType == 1 || widgetType == 5)
					views.setProgressBar(pm[i], 100, getStatsBundle(1).getInt("1"), false);  //progress

				}


			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		try {
			int bg = prefs.getInt("bg2" + appWidgetId, 0);
			// bg2 indexes Configuration.widgetBackgrounds; if this fails, the layout keeps its own
			// background.
			views.setImageViewResource(R.id.ivBG, Configuration.widgetBackgrounds[bg]);  //bg
		}
		catch(Exception ex)  { }

		// The condition holds whenever oldType is not 5, so only a widget migrated from old type 5
		// during this call gets no tap action to open MiniInfo.
		if (oldType != 5 || oldType == -1) {

			try {
				Intent miniInfoPanel = new Intent(context, com.jalterex.miniinfo.MiniInfo.class);
				PendingIntent pendingMiniInfoPanel = PendingIntent.getActivity(context, 0, miniInfoPanel, 0);
				views.setOnClickPendingIntent(R.id.widget21, pendingMiniInfoPanel);
			}
			catch(Exception ex) {
			}
		}

		return views;
	}


	/**
	 * Registers the battery receiver on the first refresh only, then redraws every widget.
	 */
	private void refreshWidgets() {

		if (batteryReceiver == null) {
			batteryReceiver = new BatteryInfo();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, filter);
		}
		updateWidgets(getApplicationContext());
	}

	/**
	 * Stores the current CPU totals, redraws each BatteryWidget instance, then copies the totals
	 * into the P keys so the next redraw shows the change since this one. The order matters:
	 * copying before drawing would leave no difference to show.
	 */
	private void updateWidgets(Context context) {
		ComponentName thisWidget = new ComponentName(context, BatteryWidget.class);

		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"MIBATWIDG_PREFS", 0);

			String[] stats = readCpuStats();
			if (stats != null) {
				// The fields after "cpu" in /proc/stat are user, nice, system, idle, iowait, irq
				// and softirq ticks. Example: "cpu 100 5 50 800 20 3 2" gives user 105, system 55,
				// idle 820 and total 980.
				long user = Long.parseLong(stats[1]) + Long.parseLong(stats[2]);
				long system = Long.parseLong(stats[3]) + Long.parseLong(stats[6]) + Long.parseLong(stats[7]);
				long idle = Long.parseLong(stats[4]) + Long.parseLong(stats[5]);
				long total = user + system + idle;
				if (prefs != null) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("MIBATWIDG_USER", user);
					editor.putLong("MIBATWIDG_SYSTEM", system);
					editor.putLong("MIBATWIDG_TOTAL", total);
					editor.commit();
				}
			}

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

			int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);

			for (int widgetId : widgetIds)
			{
				String widgetClass = thisWidget.getClassName();

				try {
					// Skips the redraw when the widget provider class cannot be loaded.
					Class.forName(widgetClass);
				} catch (ClassNotFoundException e) {
					continue;
				}

				RemoteViews views = buildWidgetViews(context, widgetId);
				widgetManager.updateAppWidget(widgetId, views);
			}

			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("MIBATWIDG_PUSER", prefs.getLong("MIBATWIDG_USER", 0));
				editor.putLong("MIBATWIDG_PSYSTEM", prefs.getLong("MIBATWIDG_SYSTEM", 0));
				editor.putLong("MIBATWIDG_PTOTAL", prefs.getLong("MIBATWIDG_TOTAL", 0));
				editor.commit();
			}

		} catch (Exception ex) {
			// Ignore
		}
	}


	/**
	 * Reads the sticky battery broadcast without registering a receiver and returns text for a
	 * code: 0 is the level, 1 its complement to 100, 2 the voltage, 3 the temperature and 4 the
	 * status; any other code gives "Unknown".
	 */
	private String batteryText(int value) {
		final Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawLevel = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);
		int level = -1;
		if (rawLevel >= 0 && scale > 0) {
			// Scales the raw level, so 45 of 50 gives 90%; a missing level or a scale that is not
			// positive leaves -1, shown as "?".
			level = (rawLevel * 100) / scale;
		}
		String mVal = level != -1 ? level + "%" : "?";

		if (value == 0)	 //level
			return mVal;
		else if (value == 1) //used level
			return level != -1 ? (100-level) + "%" : "?";
		else if (value == 2) //voltage
			return batteryIntent.getIntExtra("voltage", -1) + " " + getString(R.string.batt_voltage_units);
		else if (value == 3) { // temperature, unit from preferences
			// batttempunit defaults to true, which means Fahrenheit: 273 tenths give "27.3" and
			// then "81.1".
			mVal = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("batttempunit", true)
					? BatteryAbout.toFahrenheit(BatteryAbout.formatTenths(batteryIntent.getIntExtra("temperature", 0))) + getString(R.string.batt_temp_units_fahrenheit)
					: BatteryAbout.formatTenths(batteryIntent.getIntExtra("temperature", 0)) + getString(R.string.batt_temp_units_celcius);
			return mVal;
		}
		else if (value == 4) {  // battery status
			int statusValue = batteryIntent.getIntExtra("status", -1);
			switch (statusValue) {
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				mVal = "Unknown";
				break;
			case BatteryManager.BATTERY_STATUS_CHARGING:
				mVal = "Charging";
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				mVal = "Discharging";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				mVal = "Not Charging";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				mVal = "Full Battery";
				break;
			default:
				mVal = "Unknown";
				break;
			}
			return mVal;
		}
		else
			return "Unknown"; //anything unexpected
	}

	/**
	 * Returns the first /proc/stat line that starts with "cpu", split on runs of spaces, so index
	 * 0 is the label; returns null when the file cannot be opened or read or has no such line.
	 */
	private static String[] readCpuStats() {

		try {
			FileReader fstream = null;
			try {
				fstream = new FileReader("/proc/stat");
			} catch (FileNotFoundException e) {
				return null;
			}

			try (BufferedReader in = new BufferedReader(fstream, 500)) {

				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("cpu")) {
						// Trimming first keeps leading spaces from producing an empty first field.
						line = line.trim();
						String[] stats = line.split("[ ]+"); // Note the + for (one or more)
						return stats;
					}
				}
			}
		} catch (Exception ex) {
			return null;
		}

		return null;
	}

	/**
	 * Codes are 0 used percent, 1 free percent, 2 total, 3 free and 4 used; any other code gives
	 * "unknown". Percentages truncate: 3 used of 8 is 37.5, giving "37%" and "63%".
	 */
	private String internalStorageText(int value) {

		long mUsed = MemoryStats.usedInternalStorage(this); // in bytes
		long mTotal = MemoryStats.totalInternalStorage(this);
		String mUsedText = MemoryStats.formatBytes(mUsed);
		String mTotalText = MemoryStats.formatBytes(mTotal);

		String mVal = "unknown";

		if (value == 0)
			return ((int)(((mUsed * 1.0) / mTotal) * 100)) + "%";
		else if (value == 1)
			return (100 - ((int)(((mUsed * 1.0) / mTotal) * 100))) + "%";
		else if (value == 2)
			return mTotalText;
		else if (value == 3)
			return MemoryStats.formatBytes(mTotal - mUsed);
		else if (value == 4)
			return mUsedText;
		else
			return mVal;
	}

	/**
	 * Uses the same codes as internalStorageText, applied to the SD card (external storage).
	 */
	private static String externalStorageText(int value) {

		long mSUsed = MemoryStats.usedExternalStorage(); // in bytes
		long mSTotal = MemoryStats.totalExternalStorage();
		String mSUsedText = MemoryStats.formatBytes(mSUsed);
		String mSTotalText = MemoryStats.formatBytes(mSTotal);

		String mVal = "unknown";

		if (value == 0)
			return ((int)(((mSUsed * 1.0) / mSTotal) * 100)) + "%";
		else if (value == 1)
			return (100 - ((int)(((mSUsed * 1.0) / mSTotal) * 100))) + "%";
		else if (value == 2)
			return mSTotalText;
		else if (value == 3)
			return MemoryStats.formatBytes(mSTotal - mSUsed);
		else if (value == 4)
			return mSUsedText;
		else
			return mVal;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		refreshWidgets();
		// START_STICKY asks the system to restart the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// This is the older start entry point; onStartCommand here does not call super, so each
		// start refreshes only once.
		refreshWidgets();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (batteryReceiver != null) {
			// Pairs with the registration in refreshWidgets.
			unregisterReceiver(batteryReceiver);
		}
	}
}

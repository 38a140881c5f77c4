/*
 * Shows a panel of battery, internal storage, SD card and memory rows plus a bar of setting
 * toggles, all driven by the default shared preferences. onCreate builds the toggle buttons from
 * the saved order. onResume registers a receiver for battery and Bluetooth state broadcasts that
 * refills the rows and recolours the Bluetooth button, and onPause unregisters it. Clicks reach
 * onClick and are told apart by the view's tag: toggle buttons carry their name, while row layouts
 * carry none and are matched by id. After a handled toggle click, showStates reads each setting
 * back, and preferences can close the panel on click or on stop, or switch the APNs back on when
 * it is destroyed.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterex.miniinfo.utilviews.MultiSelectListPreference;
import com.jalterex.miniinfo.utilviews.VerticalProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AdapterBluetoothToggle;
import unnamed.BluetoothToggle;
import unnamed.MemoryStats;
import unnamed.ReflectiveBluetoothToggle;
import unnamed.SyncController;
import unnamed.ToggleControl;

/**
 * The panel: battery, internal storage, SD card and memory rows as SettingsMain configures them,
 * and the toggle bar that ToggleBarSettings orders.
 */
public class MiniInfo extends Activity implements View.OnClickListener {

	// Set by the Bluetooth toggle in use: its state codes and state broadcast.
	public static int bluetoothStateError, bluetoothStateOff, bluetoothStateTurningOn, bluetoothStateOn, bluetoothStateTurningOff;
	/**
	 * onResume adds this action to the filter only when a Bluetooth toggle exists. The receiver
	 * treats every broadcast that is not a battery change as this one and reads the state from the
	 * named extra; a missing extra reads as the error code, which counts as off.
	 */
	public static String bluetoothStateChangedAction, bluetoothStateExtra;

	/**
	 * Indexed by menu item id: onCreateOptionsMenu adds ids 0, 1 and 2 in this order, so settings,
	 * help and pro open these three screens in turn.
	 */
	private static final Class[] menuScreens = {SettingsMain.class, HelpControl2.class, ProControl.class};

	// The rows, their settings' prefix (upper case: their disk_show_hide group) and default values.
	private static final int[] rows = {R.id.llBattery, R.id.llDisk, R.id.llSd, R.id.llRam};
	/**
	 * prefixes[i] belongs to rows[i]. A row's settings are keyed as its prefix plus a side,
	 * "progress", "_progcolor", "actionpackage" or "actionclass".
	 */
	private static final String[] prefixes = {"batt", "disk", "sd", "ram"};
	/**
	 * Side k fills the row's child k + 1, because child 0 is the progress bar.
	 */
	private static final String[] sides = {"_left", "_center", "_right"};
	/**
	 * One default triple for each row except memory, whose keys come from ramKeys instead, so only
	 * indexes 0 to 2 are ever read.
	 */
	private static final String[][] defaults = {{"AVAILABLEPC", "TEMPERATURE", "STATUS"},
			{"AVAILABLE", "AVAILABLEPC", "TOTAL"}, {"AVAILABLE", "AVAILABLEPC", "TOTAL"}};
	/**
	 * Indexed by the battery status extra minus 2, so status 2 shows charging and 5 shows full;
	 * any status outside 2 to 5 shows the unknown text.
	 */
	private static final int[] statusTexts = {R.string.battery_info_status_charging, R.string.battery_info_status_discharging,
			R.string.battery_info_status_not_charging, R.string.battery_info_status_full};
	/**
	 * The default toggle order. A name's index here also picks its label from the toggle_words
	 * array, and a name that is not in this list gets no button.
	 */
	private static final List<String> toggleNames = Arrays.asList(ToggleBarSettings.defaultOrder.split(","));
	/**
	 * Screen timeout steps in milliseconds, kept ascending because nextTimeout returns the first
	 * step that is larger than the current timeout.
	 */
	private static final int[] timeouts = {15000, 30000, 60000, 120000, 600000};

	// The APN toggle marks a switched-off APN by this suffix on its apn and type.
	private static final Uri carriers = Uri.parse("content://telephony/carriers");
	/**
	 * switchApns strips exactly this many characters from apn when switching on, and apnsOff
	 * treats any apn ending with this suffix as switched off.
	 */
	private static final String apnSuffix = "_off";

	/**
	 * Stays null when no Bluetooth button is added, including when both toggle implementations
	 * fail to construct.
	 */
	private BluetoothToggle bluetooth;
	/**
	 * Created only when an Auto sync data button is added; onStart and onStop forward to it only
	 * when it is present.
	 */
	private ToggleControl sync;
	/**
	 * Holds horizontal lines of up to four toggle buttons each.
	 */
	private LinearLayout bar;
	/**
	 * Buttons in the order they were added; its size decides which line the next button joins.
	 */
	private final List<Button> toggles = new ArrayList<Button>();
	private SharedPreferences prefs;

	/**
	 * Registered in onResume and unregistered in onPause, so the rows and the Bluetooth colour
	 * update only while the activity is resumed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				showRows(intent);
			} else {
				showState(bar.findViewWithTag("Bluetooth"), intent.getIntExtra(bluetoothStateExtra, bluetoothStateError) == bluetoothStateOn);
			}
		}
	};

	/**
	 * Paints the button in one fixed colour for on and another for off; its text and icon are left
	 * as they are.
	 */
	private static void showState(View button, boolean on) {
		button.setBackgroundColor(on ? 0xFF43A047 : 0xFF616161);
	}

	/**
	 * Fills each row with the values its settings name; the battery row only when a battery
	 * broadcast is given.
	 */
	private void showRows(Intent battery) {
		// The hidden groups are stored as one comma-joined string; null, when nothing was ever
		// saved, hides nothing.
		String[] hideArr = MultiSelectListPreference.splitValues(prefs.getString("disk_show_hide", null));
		List<String> hidden = Arrays.asList(hideArr == null ? new String[0] : hideArr);
		boolean ramUsed = prefs.getBoolean("ramprogress", true);
		// The memory row shows used (or, per ramprogress, free) and total RAM.
		String[] ramKeys = {ramUsed ? "USED" : "AVAILABLE", "", "TOTAL"};
		for (int i = 0; i < rows.length; i++) {
			LinearLayout row = (LinearLayout) findViewById(rows[i]);
			// Row i is hidden when its upper-case prefix, such as DISK for llDisk, is among those
			// groups. A hidden row is still filled.
			row.setVisibility(hidden.contains(prefixes[i].toUpperCase()) ? View.GONE : View.VISIBLE);
			Map<String, String> values = new HashMap<String, String>();
			int percent;
			if (i == 0) {
				// Without a broadcast the battery row keeps its earlier texts and bar.
				if (battery == null) continue;
				// Example: level 45 on scale 50 gives 90. When neither extra is present, the
				// defaults give 0 * 100 / 100, which is 0.
				percent = battery.getIntExtra("level", 0) * 100 / battery.getIntExtra("scale", 100);
				// A missing status reads as 1, which becomes -1 and shows the unknown text.
				int status = battery.getIntExtra("status", 1) - 2;
				values.put("AVAILABLEPC", percent + "%");
				// batttempunit defaults to true, which means Fahrenheit. The temperature extra is
				// in tenths of a degree, so it is formatted by BatteryAbout before any conversion.
				values.put("TEMPERATURE", prefs.getBoolean("batttempunit", true)
						? BatteryAbout.toFahrenheit(BatteryAbout.formatTenths(battery.getIntExtra("temperature", 0))) + getString(R.string.batt_temp_units_fahrenheit)
						: BatteryAbout.formatTenths(battery.getIntExtra("temperature", 0)) + getString(R.string.batt_temp_units_celcius));
				values.put("STATUS", getString(status >= 0 && status < 4 ? statusTexts[status] : R.string.battery_info_status_unknown));
				// VOLTAGE appears only when a side's setting names it; none of the defaults does.
				values.put("VOLTAGE", battery.getIntExtra("voltage", 0) + " " + getString(R.string.batt_voltage_units));
			} else {
				// Internal storage is the app's data partition, the SD card external storage.
				long used = i == 1 ? MemoryStats.usedInternalStorage(this) : i == 2 ? MemoryStats.usedExternalStorage() : MemoryStats.usedMemory();
				long total = i == 1 ? MemoryStats.totalInternalStorage(this) : i == 2 ? MemoryStats.totalExternalStorage() : MemoryStats.totalMemory();
				// A total of 0 gives 0 percent rather than dividing by zero. Example: 300 used of
				// 1200 gives 25, so AVAILABLEPC shows 75%.
				percent = total > 0 ? (int) (used * 100 / total) : 0;
				// AVAILABLE is the free amount, total minus used.
				values.put("AVAILABLE", MemoryStats.formatBytes(total - used));
				values.put("AVAILABLEPC", (100 - percent) + "%");
				values.put("TOTAL", MemoryStats.formatBytes(total));
				values.put("USED", MemoryStats.formatBytes(used));
			}
			// A key missing from the map, such as TEMPERATURE on a disk row or the empty centre
			// key of the memory row, sets the text to null.
			for (int k = 0; k < 3; k++) {
				// The memory row ignores its side settings and always uses ramKeys.
				String key = i == 3 ? ramKeys[k] : prefs.getString(prefixes[i] + sides[k], defaults[i][k]);
				((TextView) row.getChildAt(k + 1)).setText(values.get(key));
			}
			VerticalProgressBar progress = (VerticalProgressBar) row.getChildAt(0);
			// The bar shows the used share, or, for the memory row with ramprogress off, the free
			// share: 25 used becomes 75.
			progress.setProgress(i == 3 && !ramUsed ? 100 - percent : percent);
			// The memory bar's visibility and colour are never read from settings.
			if (i < 3) {
				progress.setVisibility(prefs.getBoolean(prefixes[i] + "progress", true) ? View.VISIBLE : View.INVISIBLE);
				// As SettingsMain's swatch shows it: none stored, 0 or white is the first colour.
				int color = prefs.getInt(prefixes[i] + "_progcolor", SettingsMain.colorPalette[0]);
				progress.setColor(color == 0 || color == Color.WHITE ? SettingsMain.colorPalette[0] : color);
			}
		}
	}

	private void addToggle(String name) {
		// AdapterBluetoothToggle is preferred. If its constructor throws,
		// ReflectiveBluetoothToggle is tried, and if that also fails the Bluetooth button is
		// skipped entirely.
		if (name.equals("Bluetooth")) {
			try {
				bluetooth = new AdapterBluetoothToggle();
			} catch (RuntimeException e) {
				try {
					bluetooth = new ReflectiveBluetoothToggle(this);
				} catch (Exception ex) {
					return;
				}
			}
		} else if (name.equals("Auto sync data")) {
			// A new SyncController is made each time this name is added.
			sync = new SyncController(this);
		}
		int word = toggleNames.indexOf(name);
		// Names outside the default order get no button, although a Bluetooth or sync helper may
		// already have been created above.
		if (word < 0) return;
		Button button = new Button(this);
		button.setCompoundDrawablesWithIntrinsicBounds(0, ToggleBarSettings.iconFor(name), 0, 0);
		button.setText(getResources().getStringArray(R.array.toggle_words)[word]);
		button.setTextSize(12);
		// The tag is the name that onClick, showStates and the receiver use to find and tell apart
		// the buttons.
		button.setTag(name);
		button.setOnClickListener(this);
		// Four to a line, so that all twelve fit a narrow screen.
		LinearLayout line = (LinearLayout) bar.getChildAt(toggles.size() / 4);
		if (line == null) {
			line = new LinearLayout(this);
			line.setWeightSum(4);
			bar.addView(line);
		}
		// Zero width with weight 1 out of a sum of 4 gives each button a quarter of the line.
		line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		toggles.add(button);
	}

	/**
	 * Whether a toggle's setting is on; null for a toggle without a state.
	 */
	private Boolean isOn(String name) {
		ContentResolver resolver = getContentResolver();
		// bluetooth and sync are set for any button addToggle created with these names, since the
		// Bluetooth button is skipped when neither toggle can be built.
		if (name.equals("Bluetooth")) return bluetooth.getBluetoothState() == bluetoothStateOn;
		if (name.equals("Auto sync data")) return sync.isMasterSyncEnabled();
		if (name.equals("Wifi")) return ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).isWifiEnabled();
		if (name.equals("GPS")) return ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (name.equals("Airplane Mode")) return Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		if (name.equals("Auto rotation")) return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		// The APN toggle counts as on unless some APN carries the off suffix.
		if (name.equals("3G/Edge (APN)")) return !apnsOff();
		// Volume, Brightness, Screen timeout and Unlock Pattern have no on state, so their colour
		// is left alone.
		return null;
	}

	private void showStates() {
		for (Button button : toggles) {
			Boolean on = isOn((String) button.getTag());
			if (on != null) showState(button, on);
			if ("Screen timeout".equals(button.getTag())) {
				// Falls back to the first step when the setting is missing. Example: 45000 shows
				// "45 s" and 120000 shows "2 min".
				int timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeouts[0]);
				button.setText(timeout < 60000 ? timeout / 1000 + " s" : timeout / 60000 + " min");
			}
		}
	}

	/**
	 * The next screen timeout after the current one, from the first after the last.
	 */
	private int nextTimeout() {
		int current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeouts[0]);
		for (int timeout : timeouts) {
			// Example: a current value of 60000 gives 120000, and 45000, which lies between steps,
			// gives 60000. A value of 600000 or more wraps to 15000.
			if (timeout > current) return timeout;
		}
		return timeouts[0];
	}

	private Cursor queryApns() {
		return getContentResolver().query(carriers, new String[] {"_id", "apn", "type"}, null, null, null);
	}

	private boolean apnsOff() {
		Cursor cursor = queryApns();
		// A null cursor counts as not switched off.
		if (cursor == null) return false;
		try {
			while (cursor.moveToNext()) {
				// String.valueOf turns a null apn into the text "null", which never ends with the
				// suffix.
				if (String.valueOf(cursor.getString(1)).endsWith(apnSuffix)) return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Off appends the suffix to each APN's apn and type (but MMS APNs when apnmms is set); on
	 * removes it.
	 */
	private void switchApns(boolean on) {
		Cursor cursor = queryApns();
		if (cursor == null) return;
		// apnmms defaults to true, so MMS APNs are left on unless the user clears it.
		boolean keepMms = prefs.getBoolean("apnmms", true);
		while (cursor.moveToNext()) {
			String apn = cursor.getString(1) == null ? "" : cursor.getString(1);
			String type = cursor.getString(2) == null ? "" : cursor.getString(2);
			// Switching on touches only APNs whose apn ends with the suffix; switching off touches
			// only those without it, skipping types that mention mms while keepMms is set.
			// Example: off turns apn "internet" with type "default" into "internet_off" and
			// "default_off".
			if (on == apn.endsWith(apnSuffix) && (on || !keepMms || !type.contains("mms"))) {
				ContentValues values = new ContentValues();
				// On drops the suffix's four characters from the end of apn, and removes every
				// occurrence of the suffix from type.
				values.put("apn", on ? apn.substring(0, apn.length() - apnSuffix.length()) : apn + apnSuffix);
				values.put("type", on ? type.replace(apnSuffix, "") : type + apnSuffix);
				// Each APN is updated by its _id, read from column 0.
				getContentResolver().update(carriers, values, "_id=?", new String[] {cursor.getString(0)});
			}
		}
		cursor.close();
	}

	private void start(Intent intent) {
		try {
			// When no activity handles the intent, a short toast is shown instead of the exception
			// propagating.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A row's action as SettingsMain stores it: batt, disk, sd, ram or a picked app's package and
	 * class; nothing stored is the row's own.
	 */
	private void rowAction(int row) {
		// With no stored action, the row's own prefix is used, so each row defaults to its
		// built-in action.
		String action = prefs.getString(prefixes[row] + "actionpackage", prefixes[row]);
		// "ram" re-reads the sticky battery broadcast by registering a null receiver and refreshes
		// every row. Any other value is a package name, started with the class stored under
		// actionclass.
		if (action.equals("batt")) start(new Intent(this, BatteryAbout.class));
		else if (action.equals("disk")) start(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
		else if (action.equals("sd")) start(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
		else if (action.equals("ram")) showRows(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
		else start(new Intent().setClassName(action, prefs.getString(prefixes[row] + "actionclass", "")));
	}

	public void onClick(View view) {
		// Row layouts carry no tag, so a null name means a row click, which is then matched by id.
		String name = (String) view.getTag();
		ContentResolver resolver = getContentResolver();
		if (name == null) {
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] == view.getId()) rowAction(i);
			}
		} else if (name.equals("Bluetooth")) {
			// Requests on whenever the state is not on, so a turning-on state asks for on again.
			bluetooth.setEnabled(bluetooth.getBluetoothState() != bluetoothStateOn);
		} else if (name.equals("Auto sync data")) {
			sync.setMasterSyncEnabled(!sync.isMasterSyncEnabled());
		} else if (name.equals("Wifi")) {
			((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).setWifiEnabled(!isOn(name));
		} else if (name.equals("Auto rotation")) {
			Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, isOn(name) ? 0 : 1);
		} else if (name.equals("Screen timeout")) {
			Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, nextTimeout());
		} else if (name.equals("3G/Edge (APN)")) {
			// apnsOff returning true means switch on, so each click flips the APN state.
			switchApns(apnsOff());
		} else if (name.equals("Volume")) {
			startActivity(new Intent(this, VolumeControl.class));
		} else if (name.equals("Brightness")) {
			startActivity(new Intent(this, BrightnessControl.class));
		} else if (name.equals("GPS")) {
			// GPS, airplane mode and the unlock pattern are not changed here; the matching system
			// settings screen opens instead.
			start(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} else if (name.equals("Airplane Mode")) {
			start(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
		} else if (name.equals("Unlock Pattern")) {
			start(new Intent(Settings.ACTION_SECURITY_SETTINGS));
		} else {
			// Any other tag opens the options menu and skips both the state refresh and the
			// close-on-click setting.
			openOptionsMenu();
			return;
		}
		// Refreshes every button, not only the clicked one. With "click" set, the panel then
		// closes.
		showStates();
		if (prefs.getBoolean("click", false)) finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView for the window feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniinfo);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int row : rows) {
			// Rows get no tag, which is how onClick tells them from toggles.
			findViewById(row).setOnClickListener(this);
		}

		// The checked toggles in their saved order; ## marks an unchecked one.
		SharedPreferences order = getSharedPreferences("ToggleBarOrder", 0);
		// With nothing saved, every default name is shown. Otherwise the TreeMap orders the
		// entries by key, and their values in that order give the names.
		Collection<?> names = order.getAll().isEmpty()
				? toggleNames
				: new TreeMap<String, Object>(order.getAll()).values();
		bar = (LinearLayout) findViewById(R.id.llToggles);
		for (Object name : names) {
			if (!name.toString().contains("##")) addToggle(name.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.settings);
		menu.add(0, 1, 1, R.string.help);
		menu.add(0, 2, 2, R.string.pro);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, menuScreens[item.getItemId()]));
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (sync != null) sync.onStart();
		// Runs on each return to view, so the toggles match settings changed elsewhere.
		showStates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The Bluetooth action is added only when a Bluetooth toggle exists to have set it.
		if (bluetooth != null) filter.addAction(bluetoothStateChangedAction);
		// A sticky battery broadcast reaches the receiver, which fills the rows.
		if (registerReceiver(receiver, filter) == null) showRows(null);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (sync != null) sync.onStop();
		super.onStop();
		// With autoclose set, leaving the panel finishes it.
		if (prefs.getBoolean("autoclose", false)) finish();
	}

	@Override
	protected void onDestroy() {
		// With apnrestore set, every switched-off APN is switched back on, whatever its MMS type.
		if (prefs.getBoolean("apnrestore", false)) switchApns(true);
		super.onDestroy();
	}
}

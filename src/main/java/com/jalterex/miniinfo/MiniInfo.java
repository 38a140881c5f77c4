package com.jalterex.miniinfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterex.miniinfo.utilviews.VerticalProgressBar;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeMap;

import unnamed.AdapterBluetoothToggle;
import unnamed.BluetoothToggle;
import unnamed.ReflectiveBluetoothToggle;
import unnamed.SyncController;
import unnamed.ToggleControl;

/**
 * The panel: the battery level and the toggle bar that ToggleBarSettings orders.
 */
public class MiniInfo extends Activity implements View.OnClickListener {

	// Set by the Bluetooth toggle in use: its state codes and state broadcast.
	public static int bluetoothStateError, bluetoothStateOff, bluetoothStateTurningOn, bluetoothStateOn, bluetoothStateTurningOff;
	public static String bluetoothStateChangedAction, bluetoothStateExtra;

	private static final Class[] menuScreens = {SettingsMain.class, HelpControl2.class, ProControl.class};

	private BluetoothToggle bluetooth;
	private ToggleControl sync;
	private ImageButton bluetoothButton, syncButton;
	private VerticalProgressBar batteryBar;
	private TextView batteryText;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
				batteryText.setText(level + "%");
				batteryBar.setProgress(level);
			} else {
				showState(bluetoothButton, intent.getIntExtra(bluetoothStateExtra, bluetoothStateError) == bluetoothStateOn);
			}
		}
	};

	private static void showState(View button, boolean on) {
		button.setBackgroundColor(on ? 0xFF43A047 : 0xFF616161);
	}

	private void addToggle(LinearLayout bar, String name) {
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
			sync = new SyncController(this);
		} else if (!name.equals("Volume") && !name.equals("Brightness") && !name.equals("Mini Info Menu")) {
			return;
		}
		ImageButton button = new ImageButton(this);
		button.setImageResource(ToggleBarSettings.iconFor(name));
		button.setTag(name);
		button.setOnClickListener(this);
		bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (name.equals("Bluetooth")) bluetoothButton = button;
		else if (name.equals("Auto sync data")) syncButton = button;
	}

	public void onClick(View view) {
		if (view == bluetoothButton) {
			bluetooth.setEnabled(bluetooth.getBluetoothState() != bluetoothStateOn);
			showState(view, bluetooth.getBluetoothState() == bluetoothStateOn);
		} else if (view == syncButton) {
			sync.setMasterSyncEnabled(!sync.isMasterSyncEnabled());
			showState(view, sync.isMasterSyncEnabled());
		} else if ("Volume".equals(view.getTag())) {
			startActivity(new Intent(this, VolumeControl.class));
		} else if ("Brightness".equals(view.getTag())) {
			startActivity(new Intent(this, BrightnessControl.class));
		} else if ("Mini Info Menu".equals(view.getTag())) {
			openOptionsMenu();
		} else {
			startActivity(new Intent(this, BatteryAbout.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniinfo);

		batteryBar = (VerticalProgressBar) findViewById(R.id.pbBattery);
		batteryText = (TextView) findViewById(R.id.tvBattery);
		findViewById(R.id.llBattery).setOnClickListener(this);

		// The checked toggles in their saved order; ## marks an unchecked one.
		SharedPreferences prefs = getSharedPreferences("ToggleBarOrder", 0);
		Collection<?> names = prefs.getAll().isEmpty()
				? Arrays.asList(ToggleBarSettings.defaultOrder.split(","))
				: new TreeMap<String, Object>(prefs.getAll()).values();
		LinearLayout bar = (LinearLayout) findViewById(R.id.llToggles);
		for (Object name : names) {
			if (!name.toString().contains("##")) addToggle(bar, name.toString());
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
		if (sync != null) {
			sync.onStart();
			showState(syncButton, sync.isMasterSyncEnabled());
		}
		if (bluetooth != null) showState(bluetoothButton, bluetooth.getBluetoothState() == bluetoothStateOn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		if (bluetooth != null) filter.addAction(bluetoothStateChangedAction);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (sync != null) sync.onStop();
		super.onStop();
	}
}

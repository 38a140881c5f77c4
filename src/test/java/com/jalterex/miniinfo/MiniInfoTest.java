/*
 * Drives the MiniInfo panel under Robolectric. Its four rows are filled from a sticky battery
 * broadcast, StatFs stats and /proc/meminfo, and shaped by default preferences. Its toggle bar
 * switches Bluetooth, master sync, Wi-Fi, rotation, screen timeout and the data APNs, or opens
 * system and app screens. Helpers find toggles by tag, judge on or off by background colour, and
 * read a row as its three texts joined by |.
 */
package com.jalterex.miniinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterex.miniinfo.utilviews.VerticalProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import telephony.CarriersProvider;
import unnamed.MemoryStats;

@RunWith(RobolectricTestRunner.class)
public class MiniInfoTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<MiniInfo> open() {
        ActivityController<MiniInfo> controller = Robolectric.buildActivity(MiniInfo.class).setup();
        // setup runs create, start and resume; idling then runs whatever the panel posted to the
        // main thread, so views are filled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View toggle(Activity panel, String name) {
        // Each toggle carries its name as its tag, the same names that ToggleBarOrder stores.
        return ((View) panel.findViewById(R.id.llToggles)).findViewWithTag(name);
    }

    private static boolean shownOn(View button) {
        // On means a ColorDrawable background of exactly 0xFF43A047; any other colour counts as
        // off.
        return ((ColorDrawable) button.getBackground()).getColor() == 0xFF43A047;
    }

    private static String opened(Activity panel) {
        return shadowOf(panel).getNextStartedActivity().getComponent().getClassName();
    }

    private static String row(Activity panel, int id) {
        LinearLayout row = panel.findViewById(id);
        // Children 1 to 3 are the row's texts; child 0 is the progress bar that bar() reads.
        return ((TextView) row.getChildAt(1)).getText() + "|" + ((TextView) row.getChildAt(2)).getText() + "|"
                + ((TextView) row.getChildAt(3)).getText();
    }

    private static VerticalProgressBar bar(Activity panel, int id) {
        return (VerticalProgressBar) ((LinearLayout) panel.findViewById(id)).getChildAt(0);
    }

    @Test
    public void rowsShowStoredChoicesOrDefaults() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("status", 2).putExtra("temperature", 315).putExtra("voltage", 4100));
        // ShadowStatFs blocks are 4096 bytes. Internal storage has 1000 blocks, which is 4,096,000
        // bytes or 3.9 MB, with 250 available, which is 1,024,000 bytes or 1000.0 KB because
        // formatBytes stays in KB below 1024 KB. External storage has 1024 blocks (4.0 MB) with
        // 256 available (1.0 MB).
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 250, 250);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 256, 256);
        MiniInfo panel = open().get();
        // Level 45 of scale 50 is 90%; temperature 315 is in tenths of a degree, so 31.5 °C, shown
        // by default as 31.5 × 9 / 5 + 32 = 88.7 °F; status 2 is BATTERY_STATUS_CHARGING.
        assertEquals("90%|88.7\u00b0F|Charging", row(panel, R.id.llBattery));
        assertEquals(90, bar(panel, R.id.llBattery).getProgress());
        assertEquals("1000.0 KB|25%|3.9 MB", row(panel, R.id.llDisk));
        assertEquals("1.0 MB|25%|4.0 MB", row(panel, R.id.llSd));
        // The SD bar shows the used share, 768 of 1024 blocks or 75%, while the text shows the
        // available 25%.
        assertEquals(75, bar(panel, R.id.llSd).getProgress());
        // RAM comes from the host's /proc/meminfo, so only the total is compared, against
        // MemoryStats itself.
        assertTrue(row(panel, R.id.llRam).endsWith("|" + MemoryStats.formatBytes(MemoryStats.totalMemory())));
        assertEquals(SettingsMain.colorPalette[0], bar(panel, R.id.llDisk).getColor());
        // This broadcast has no temperature, and 32.0 °F is 0 °C, so a missing temperature reads
        // as zero; level 5 of 50 is 10%, and status 5 is BATTERY_STATUS_FULL.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 50).putExtra("status", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10%|32.0\u00b0F|Full", row(panel, R.id.llBattery));

        // Reopening reads the sticky broadcast again, whose voltage of 4100 the plain broadcast
        // did not replace. batttempunit false gives Celsius, sd_right USED shows 768 blocks or 3.0
        // MB, diskprogress false hides only the disk bar, and batt_progcolor colours the battery
        // bar.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("batt_left", "VOLTAGE").putString("batt_right", "TEMPERATURE")
                .putBoolean("batttempunit", false).putString("sd_right", "USED").putBoolean("diskprogress", false)
                .putInt("batt_progcolor", Color.BLUE).commit();
        panel = open().get();
        assertEquals("4100 mV|31.5\u00b0C|31.5\u00b0C", row(panel, R.id.llBattery));
        assertEquals("1.0 MB|25%|3.0 MB", row(panel, R.id.llSd));
        assertEquals(View.INVISIBLE, bar(panel, R.id.llDisk).getVisibility());
        assertEquals(View.VISIBLE, bar(panel, R.id.llSd).getVisibility());
        assertEquals(Color.BLUE, bar(panel, R.id.llBattery).getColor());
    }

    @Test
    public void storedGroupsAreHidden() {
        // disk_show_hide names the groups to hide, comma separated; hidden rows are GONE and the
        // rest are VISIBLE.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("disk_show_hide", "DISK,RAM").commit();
        MiniInfo panel = open().get();
        int[] rows = {R.id.llBattery, R.id.llDisk, R.id.llSd, R.id.llRam};
        int[] shown = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 4; i++) assertEquals(shown[i], panel.findViewById(rows[i]).getVisibility());
    }

    @Test
    public void rowTapRunsItsAction() {
        MiniInfo panel = open().get();
        panel.findViewById(R.id.llBattery).performClick();
        assertEquals(BatteryAbout.class.getName(), opened(panel));
        // The disk and SD rows open their system settings by action; the RAM row starts nothing by
        // default.
        panel.findViewById(R.id.llDisk).performClick();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
        panel.findViewById(R.id.llSd).performClick();
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
        panel.findViewById(R.id.llRam).performClick();
        assertNull(shadowOf(panel).getNextStartedActivity());
        // Stored package and class names replace the battery row's default target; the RAM package
        // does not exist.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("battactionpackage", app.getPackageName())
                .putString("battactionclass", VolumeControl.class.getName()).putString("ramactionpackage", "no.such.app").commit();
        panel.findViewById(R.id.llBattery).performClick();
        assertEquals(VolumeControl.class.getName(), opened(panel));
        // checkActivities makes starting an unresolvable intent fail, which the panel turns into
        // the not-found toast instead of closing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        panel.findViewById(R.id.llRam).performClick();
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isFinishing());
        // click true makes a row tap also finish the panel.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("click", true).commit();
        panel.findViewById(R.id.llSd).performClick();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void autocloseFinishesPanelWhenItStops() {
        assertFalse(open().pause().stop().get().isFinishing());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoclose", true).commit();
        // The stop step finishes the panel only when autoclose is set.
        assertTrue(open().pause().stop().get().isFinishing());
    }

    @Test
    public void bluetoothToggleSwitchesAdapterAndFollowsBroadcasts() {
        MiniInfo panel = open().get();
        View bluetooth = toggle(panel, "Bluetooth");
        assertFalse(shownOn(bluetooth));
        // A click switches the default adapter and recolours the button at once. After the adapter
        // is switched off, the later STATE_ON broadcast, once delivered by idling, turns the
        // button on again, so the button follows the broadcast.
        bluetooth.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(shownOn(bluetooth));
        bluetooth.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownOn(bluetooth));
    }

    @Test
    public void syncToggleSwitchesMasterSyncAndRequestsAutoSyncs() {
        Account account = new Account("me", "example");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType("mail", "example", true, true), new SyncAdapterType("notes", "example", true, true)});
        // Only mail is set to sync automatically, so turning master sync on requests one sync for
        // it and none for notes.
        ContentResolver.setSyncAutomatically(account, "mail", true);
        ContentResolver.setMasterSyncAutomatically(false);
        View sync = toggle(open().get(), "Auto sync data");
        sync.performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(shownOn(sync));
        assertEquals(1, ShadowContentResolver.getStatus(account, "mail").syncRequests);
        assertEquals(0, ShadowContentResolver.getStatus(account, "notes", true).syncRequests);
        sync.performClick();
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void togglesAndMenuOpenScreens() {
        MiniInfo panel = open().get();
        toggle(panel, "Volume").performClick();
        assertEquals(VolumeControl.class.getName(), opened(panel));
        toggle(panel, "Brightness").performClick();
        assertEquals(BrightnessControl.class.getName(), opened(panel));
        toggle(panel, "Mini Info Menu").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(panel).getOptionsMenu());
        Class<?>[] screens = {SettingsMain.class, HelpControl2.class, ProControl.class};
        for (int i = 0; i < 3; i++) {
            assertTrue(shadowOf(panel).clickMenuItem(i));
            assertEquals(screens[i].getName(), opened(panel));
        }
    }

    @Test
    public void barFollowsToggleBarSettings() {
        // ToggleBarOrder holds the bar's order under keys a0 to a5; names ending in ## are left
        // off, so Bluetooth and GPS are missing from the bar.
        app.getSharedPreferences("ToggleBarOrder", 0).edit().putString("a0", "Volume").putString("a1", "Bluetooth##")
                .putString("a2", "Wifi").putString("a3", "GPS##").putString("a4", "Mini Info Menu").putString("a5", "Brightness").commit();
        LinearLayout bar = open().get().findViewById(R.id.llToggles);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The bar is split into line layouts, so tags are read line by line to get the full
            // order.
            LinearLayout line = (LinearLayout) bar.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) names.add(line.getChildAt(j).getTag());
        }
        assertEquals(Arrays.asList("Volume", "Wifi", "Mini Info Menu", "Brightness"), names);
    }

    @Test
    public void wifiRotationAndTimeoutTogglesSwitchSettings() {
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        MiniInfo panel = open().get();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The starting Wi-Fi state is read rather than assumed, and a click must invert it.
        boolean wasOn = wifi.isWifiEnabled();
        toggle(panel, "Wifi").performClick();
        assertEquals(!wasOn, wifi.isWifiEnabled());
        assertEquals(!wasOn, shownOn(toggle(panel, "Wifi")));
        toggle(panel, "Auto rotation").performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(shownOn(toggle(panel, "Auto rotation")));
        Button timeout = (Button) toggle(panel, "Screen timeout");
        // Each click steps to the next timeout, from 30 s to 1 min; after 600000 ms (10 min) the
        // next value is 15 s, so the cycle starts over.
        assertEquals("30 s", timeout.getText().toString());
        timeout.performClick();
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals("1 min", timeout.getText().toString());
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        timeout.performClick();
        assertEquals("15 s", timeout.getText().toString());
    }

    @Test
    public void gpsAirplaneAndUnlockOpenSystemScreens() {
        // With airplane mode on, the button shows on; GPS, Airplane Mode and Unlock Pattern only
        // open their system settings screens by action.
        ShadowSettings.setAirplaneMode(true);
        MiniInfo panel = open().get();
        assertTrue(shownOn(toggle(panel, "Airplane Mode")));
        String[] names = {"GPS", "Airplane Mode", "Unlock Pattern"};
        String[] screens = {Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_SECURITY_SETTINGS};
        for (int i = 0; i < 3; i++) {
            toggle(panel, names[i]).performClick();
            assertEquals(screens[i], shadowOf(panel).getNextStartedActivity().getAction());
        }
    }

    private static String apns(ContentProvider provider) {
        // Rows are ordered by _id; columns 1 and 2 give the apn and type values, joined as "apn
        // type;".
        Cursor cursor = provider.query(Uri.parse("content://telephony/carriers"), null, null, null, "_id");
        String rows = "";
        while (cursor.moveToNext()) rows += cursor.getString(1) + " " + cursor.getString(2) + ";";
        return rows;
    }

    @Test
    public void apnToggleSwitchesDataApnsAndRestoresThem() {
        ContentProvider provider = Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
        for (String[] apn : new String[][] {{"internet", "default"}, {"mms", "mms"}}) {
            ContentValues values = new ContentValues();
            values.put("apn", apn[0]);
            values.put("type", apn[1]);
            provider.insert(Uri.parse("content://telephony/carriers"), values);
        }
        ActivityController<MiniInfo> controller = open();
        View apn = toggle(controller.get(), "3G/Edge (APN)");
        assertTrue(shownOn(apn));
        apn.performClick();
        // Switching off appends _off to the apn and type of the default APN while the mms one is
        // kept; switching on strips the suffix again.
        assertEquals("internet_off default_off;mms mms;", apns(provider));
        assertFalse(shownOn(apn));
        apn.performClick();
        assertEquals("internet default;mms mms;", apns(provider));
        // apnmms false lets the mms APN be switched off too, and apnrestore true makes destroying
        // the panel restore every name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("apnmms", false).putBoolean("apnrestore", true).commit();
        apn.performClick();
        assertEquals("internet_off default_off;mms_off mms_off;", apns(provider));
        controller.pause().stop().destroy();
        assertEquals("internet default;mms mms;", apns(provider));
    }

    @Test
    public void progressBarKeepsProgressWhenRecreated() {
        ActivityController<MiniInfo> controller = open();
        ((VerticalProgressBar) controller.get().findViewById(R.id.pbBattery)).setProgress(42);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        assertEquals(42, ((VerticalProgressBar) controller.get().findViewById(R.id.pbBattery)).getProgress());
    }
}

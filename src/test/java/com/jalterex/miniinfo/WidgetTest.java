/*
 * Robolectric checks for the battery widget: the Configuration activity, the BatteryWidget
 * provider and its update service working as one. Configuration saves each widget's choices in
 * "miniinfoprefs" under keys ending in the widget id. The service redraws every slot from StatFs,
 * the battery and CPU readings, and stores figures in "MIBATWIDG_PREFS". Tests drain the started
 * service queue by hand and then read the widget's views through the shadow AppWidgetManager.
 * License.licensed is static and unlocks the paid widget types, so it is reset after each test.
 */
package com.jalterex.miniinfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import unnamed.License;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
    private final SharedPreferences cfg = app.getSharedPreferences("miniinfoprefs", 0);
    private final SharedPreferences figs = app.getSharedPreferences("MIBATWIDG_PREFS", 0);

    @After
    public void unlicense() {
        // Resetting the static flag keeps a licence granted in one test from carrying into the
        // next.
        License.licensed = false;
    }

    /**
     * Creating a widget can queue a service start. Clearing the queue means a later runService()
     * sees only the start caused by the step under test.
     */
    private int newWidget() {
        int id = shadowOf(awm).createWidget(BatteryWidget.class, R.layout.config1);
        shadowOf(app).clearStartedServices();
        return id;
    }

    private Configuration configure(int id) {
        return Robolectric.buildActivity(Configuration.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    private static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Places a widget with the given buttons and type spinner positions and confirms it with OK.
     */
    private int place(int buttonsPos, int typePos) {
        int id = newWidget();
        Configuration c = configure(id);
        select(c, R.id.ConSPButtons, buttonsPos);
        select(c, R.id.ConSPWidget, typePos);
        c.findViewById(R.id.ConBtnOk).performClick();
        return id;
    }

    /**
     * Takes the next queued start, which must be for the update service, and runs it on a new
     * controller with start id 1.
     */
    private ServiceController<BatteryWidget$UpdateService> runService() {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(BatteryWidget$UpdateService.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildService(BatteryWidget$UpdateService.class, i).create().startCommand(0, 1);
    }

    private View v(int id, int viewId) {
        return shadowOf(awm).getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return ((TextView) v(id, viewId)).getText().toString();
    }

    /**
     * Returns the drawable resource id the slot's image was created from, so icons can be compared
     * by resource.
     */
    private int icon(int id, int viewId) {
        return shadowOf(((ImageView) v(id, viewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a sticky battery broadcast with a temperature of 315 tenths of a degree and idles, so
     * the registered receivers handle it.
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", 100).putExtra("status", status).putExtra("temperature", 315));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void placingWidgetStoresChoicesAndDrawsEverySlot() throws Exception {
        // With ShadowStatFs's 4096-byte blocks, 131072 blocks is 512 MB, 262144 is 1 GB and 524288
        // is 2 GB. These are the sizes the slots are expected to show.
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 131072, 131072);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
        int id = newWidget();
        Configuration c = configure(id);
        License.licensed = true;
        select(c, R.id.ConSPButtons, 4);
        select(c, R.id.ConSPWidget, 2);
        select(c, R.id.ConSPTC, 1);
        select(c, R.id.ConSPBG, 3);
        c.findViewById(R.id.ConBtnOk).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The buttons spinner position is saved under "wt2" plus the widget id.
        assertEquals(4, cfg.getInt("wt2" + id, -1));

        ServiceController<BatteryWidget$UpdateService> s = runService();
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING);
        // The pause lets real time pass between the first run and the one the battery broadcast
        // starts. That second run uses start id 2.
        Thread.sleep(100);
        s.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(R.drawable.batt2_small30, icon(id, R.id.conIV1));
        assertEquals(View.VISIBLE, v(id, R.id.conIV12).getVisibility());
        assertEquals("20%", text(id, R.id.conBT1));
        assertEquals("Charging", text(id, R.id.conBT12));
        assertEquals(Color.BLACK, ((TextView) v(id, R.id.conBT12)).getCurrentTextColor());
        assertEquals("512.0 MB", text(id, R.id.conBT2));
        assertEquals("1.0 GB", text(id, R.id.conBT22));
        assertEquals("2.0 GB", text(id, R.id.conBT32));
        // The remaining size and the CPU figure depend on the host, so only their format is
        // checked, and the CPU value must be no more than 100.
        assertTrue(text(id, R.id.conBT42).matches("\\d+\\.\\d [KMG]B"));
        String cpu = text(id, R.id.conBT5);
        assertTrue(cpu, cpu.matches("\\d+\\.\\d%") && Double.parseDouble(cpu.replace("%", "")) <= 100);
        // After a run, the previous CPU total stored in the figures equals the current total.
        assertEquals(figs.getLong("MIBATWIDG_TOTAL", 0), figs.getLong("MIBATWIDG_PTOTAL", -1));
        assertEquals(R.drawable.wgbg_light, icon(id, R.id.ivBG));
        v(id, R.id.widget21).performClick();
        assertEquals(MiniInfo.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configureWithoutIdCancelsAndCancelFinishes() {
        Configuration c = Robolectric.buildActivity(Configuration.class).setup().get();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        c = configure(newWidget());
        c.findViewById(R.id.ConBtnCancel).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void proTypesNeedLicenceAndPreviewFollowsSpinners() {
        Configuration c = configure(newWidget());
        Button ok = (Button) c.findViewById(R.id.ConBtnOk);
        TextView desc = (TextView) c.findViewById(R.id.ConTVDesc);
        // Type position 3 is a paid type. Without a licence, OK is disabled and the description
        // shows the donate text. With a licence, the same type keeps OK enabled.
        select(c, R.id.ConSPWidget, 3);
        assertFalse(ok.isEnabled());
        assertEquals(c.getString(R.string.con_desc_donate), desc.getText().toString());
        select(c, R.id.ConSPWidget, 1);
        assertTrue(ok.isEnabled());
        License.licensed = true;
        select(c, R.id.ConSPWidget, 3);
        assertTrue(ok.isEnabled());
        // Buttons position 1 leaves two children in the preview background and hides the button
        // tagged "2".
        select(c, R.id.ConSPButtons, 1);
        assertEquals(2, ((ViewGroup) c.findViewById(R.id.bg)).getChildCount());
        assertEquals(View.GONE, c.findViewById(R.id.LLButtons).findViewWithTag("2").getVisibility());
    }

    @Test
    public void pickerResultSetsButtonAndSavedSlot() {
        int id = newWidget();
        Configuration c = configure(id);
        Button b = (Button) c.findViewById(R.id.LLButtons).findViewWithTag("1");
        b.performClick();
        // Button tag "1" opens the activity picker with request code 101. The shortcut name list
        // it offers has the CPU entry at index 4. Picking it labels the button, saves 4 under
        // "bt21" plus the id, and draws the CPU icon in the second slot.
        ShadowActivity.IntentForResult r = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, r.intent.getAction());
        assertEquals(101, r.requestCode);
        String cpu = r.intent.getStringArrayListExtra(Intent.EXTRA_SHORTCUT_NAME).get(4);
        shadowOf(c).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, cpu));
        assertEquals(c.getString(R.string.cpu), b.getText().toString());
        c.findViewById(R.id.ConBtnOk).performClick();
        assertEquals(4, cfg.getInt("bt21" + id, -1));
        runService();
        assertEquals(R.drawable.cpu2_small, icon(id, R.id.conIV2));
    }

    @Test
    public void batteryBroadcastStoresFiguresAndRedraws() throws Exception {
        int id = place(0, 0);
        runService();
        shadowOf(app).clearStartedServices();
        // The battery receiver stores level, status and temperature, then starts the service
        // again. At 97% and full, the widget shows the highest battery icon and hides the charging
        // icon.
        battery(97, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(97, figs.getInt("MIBATWIDG_LEVEL", -1));
        assertEquals(BatteryManager.BATTERY_STATUS_FULL, figs.getInt("MIBATWIDG_CHARGING", -1));
        assertEquals(315, figs.getInt("MIBATWIDG_TEMP", -1));
        runService();
        assertEquals(R.drawable.batt2_small100, icon(id, R.id.conIV1));
        assertEquals(View.GONE, v(id, R.id.conIV12).getVisibility());
        assertEquals("97%", text(id, R.id.conBT1));
        // Lists this process's open file descriptors to check that /proc/stat isn't left open
        // after the reads. It relies on the host having /proc, since File.list() returns null
        // where the folder is missing.
        for (String fd : new File("/proc/self/fd").list()) {
            assertNotEquals("/proc/stat", new File("/proc/self/fd/" + fd).getCanonicalPath());
        }
    }

    @Test
    public void refreshButtonRedrawsAndOldKeysAreMigrated() {
        int id = shadowOf(awm).createWidget(BatteryWidget.class, R.layout.config1);
        // Writes keys in the older "wt" and "bg" form. The next service run must move the type to
        // "wt2" and remove both old keys, keeping 5 and using the dark background for 4.
        cfg.edit().putInt("wt" + id, 5).putInt("bg" + id, 4).commit();
        runService();
        assertFalse(cfg.contains("wt" + id) || cfg.contains("bg" + id));
        assertEquals(5, cfg.getInt("wt2" + id, -1));
        assertEquals(R.drawable.wgbg_dark, icon(id, R.id.ivBG));
        assertEquals(R.drawable.cpu2_small, icon(id, R.id.conIV1));
        assertEquals(View.GONE, v(id, R.id.con3).getVisibility());
        shadowOf(app).clearStartedServices();
        v(id, R.id.btnWGUpdate).performClick();
        shadowOf(getMainLooper()).idle();
        runService();
        while (shadowOf(awm).createWidget(BatteryWidget.class, R.layout.config1) < Integer.parseInt("2" + id) - 1);
        int other = place(0, 0);
        assertEquals("wt2" + id, "wt" + other);
        runService();
        assertEquals(5, cfg.getInt("wt2" + id, -1));
        assertEquals(0, cfg.getInt("wt2" + other, -1));
    }

    @Test
    public void removingLastWidgetStopsServiceAndClearsFigures() {
        place(0, 0);
        ServiceController<BatteryWidget$UpdateService> s = runService();
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        // The disabled broadcast, sent once the last widget is gone, must stop the service and
        // remove every stored battery and CPU figure. After the service is destroyed, a battery
        // broadcast must start nothing.
        new BatteryWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(BatteryWidget$UpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        for (String k : new String[] {"LEVEL", "CHARGING", "USER", "SYSTEM", "TOTAL", "PUSER", "PSYSTEM", "PTOTAL"}) {
            assertFalse(k, figs.contains("MIBATWIDG_" + k));
        }
        s.destroy();
        shadowOf(app).clearStartedServices();
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void ramAndCpuSettingsSwitchToFreeAndIdle() {
        int id = place(4, 1);
        ServiceController<BatteryWidget$UpdateService> s = runService();
        int used = ((ProgressBar) v(id, R.id.conPB4)).getProgress();
        double busy = Double.parseDouble(text(id, R.id.conBT5).replace("%", ""));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("ramprogress", false).putBoolean("cpuprogress", true).commit();
        // Clearing the figures means the second run, like the first, has no earlier CPU sample
        // stored. Shown used and free RAM should then add to about 100, within 1, and busy and
        // idle CPU should add to 100, within 0.5.
        figs.edit().clear().commit();
        s.startCommand(0, 2);
        assertEquals(100, used + ((ProgressBar) v(id, R.id.conPB4)).getProgress(), 1);
        assertEquals(100, busy + Double.parseDouble(text(id, R.id.conBT5).replace("%", "")), 0.5);
    }
}

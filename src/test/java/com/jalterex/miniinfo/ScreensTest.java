/*
 * Robolectric checks for four screens: the battery detail screen, brightness control, volume
 * control and the help list. Each test builds its activity with sticky broadcasts, system settings
 * or audio state already in place, then reads back labels, settings and started intents. The
 * shared helper text() reads several TextViews as one string, and idle() runs the main looper for
 * a set span of fake time. Timed work such as the uptime ticker and the posted brightness update
 * runs only when a test calls idle().
 */
package com.jalterex.miniinfo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Joins the text of each view in the order given, with a "|" between values and none before
     * the first. One assertion can then check several labels, for example
     * "Discharging|Battery|27.3°C".
     */
    private static String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        }
        return b.toString();
    }

    /**
     * Advances the paused main looper by the given span of fake time and runs every task due by
     * then. With 0 it runs only tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void batteryBroadcastFillsViewsAndUptimeTicksWhileShown() {
        // The temperature extra is in tenths of a degree Celsius: 273 is 27.3 °C, which is 27.3 ×
        // 9/5 + 32 = 81.14, shown as 81.1°F. The test expects Fahrenheit while the "batttempunit"
        // preference is unset. Status 2 with plugged 1 should read "Charging (AC)".
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 2).putExtra("plugged", 1)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("health", 2)
                .putExtra("technology", "Li-ion").putExtra("voltage", 4100).putExtra("temperature", 273);
        // The broadcast is sticky, so the activity's receiver gets it as soon as it registers
        // during setup.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        ActivityController<BatteryAbout> c = Robolectric.buildActivity(BatteryAbout.class).setup();
        BatteryAbout a = c.get();
        idle(0);
        assertEquals("Charging (AC)|AC|80|100|Good|Li-ion|4100 mV|81.1\u00b0F", text(a, R.id.status, R.id.power,
                R.id.level, R.id.scale, R.id.health, R.id.technology, R.id.voltage, R.id.temperature));

        // Turning the preference off switches the temperature to Celsius. The next broadcast
        // reuses the same intent with status 3 and plugged 0, which should read "Discharging" on
        // battery power.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("batttempunit", false).commit();
        a.sendBroadcast(battery.putExtra("status", 3).putExtra("plugged", 0));
        idle(0);
        assertEquals("Discharging|Battery|27.3\u00b0C", text(a, R.id.status, R.id.power, R.id.temperature));

        // Moves the fake clock so that elapsedRealtime is exactly 3,723,500 ms, which is 1 h 2 min
        // 3.5 s and shows as "1:02:03". One more second of looper time moves the shown value to
        // 1:02:04.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3723500 - SystemClock.elapsedRealtime()));
        idle(0);
        assertEquals("1:02:03", text(a, R.id.uptime));
        idle(1000);
        assertEquals("1:02:04", text(a, R.id.uptime));
        // Once paused, the ticker stops, so five more seconds of looper time leave the uptime
        // unchanged.
        c.pause();
        idle(5000);
        assertEquals("1:02:04", text(a, R.id.uptime));
    }

    @Test
    public void historyAndUsageStartSettingsOrToast() {
        BatteryAbout a = Robolectric.buildActivity(BatteryAbout.class).setup().get();
        // Package checks are still off here, so the usage button starts its settings activity even
        // though nothing resolves it.
        a.findViewById(R.id.BtnUsage).performClick();
        assertEquals("com.android.settings.fuelgauge.PowerUsageSummary",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With activity checks on, a start only succeeds if the package manager can resolve the
        // intent. The history target is registered and the usage target is not.
        shadowOf(a.getApplication()).checkActivities(true);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings",
                "com.android.settings.fuelgauge.BatteryHistoryDetail"));
        a.findViewById(R.id.BtnHistory).performClick();
        assertEquals("com.android.settings.fuelgauge.BatteryHistoryDetail",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The usage intent can't be resolved now, so no activity starts and the screen shows the
        // "not found" toast.
        a.findViewById(R.id.BtnUsage).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessBarButtonsAndAutoSetSettings() throws Exception {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        // The brightness setting starts at 136 of 255, with mode 1 (automatic). The screen should
        // show 49% and tick the auto box, so the percentage is not the plain ratio 136/255, which
        // would be 53%.
        Settings.System.putInt(r, Settings.System.SCREEN_BRIGHTNESS, 136);
        Settings.System.putInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        ActivityController<BrightnessControl> c = Robolectric.buildActivity(BrightnessControl.class).setup();
        BrightnessControl a = c.get();
        SeekBar bar = a.findViewById(R.id.sbBright);
        assertEquals("Brightness: 49%", text(a, R.id.tvBright));
        assertEquals(49, bar.getProgress());
        assertTrue(((CompoundButton) a.findViewById(R.id.cbAuto)).isChecked());

        // setProgress reaches the screen's change listener. The window brightness is read only
        // after 50 ms of looper time, and the system setting is written when tracking stops.
        bar.setProgress(60);
        idle(50);
        assertEquals(160 / 255f, a.getWindow().getAttributes().screenBrightness, 1e-6);
        a.onStopTrackingTouch(bar);
        assertEquals(162, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS));

        // The max and min buttons update the label right away. The system setting reads 255 or 20
        // after a pause, which is when the test checks it.
        a.findViewById(R.id.btnMax).performClick();
        assertEquals("Brightness: 100%", text(a, R.id.tvBright));
        c.pause();
        assertEquals(255, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS));
        c.resume();
        a.findViewById(R.id.btnMin).performClick();
        c.pause();
        assertEquals(20, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS));

        // Clicking the auto checkbox, ticked until now, switches the brightness mode to 0
        // (manual).
        a.findViewById(R.id.cbAuto).performClick();
        assertEquals(0, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void volumeShowsStreamsSetsRingerModeAndSavesBars() {
        AudioManager am = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The ring stream starts at 0 and music at 6. Each label shows current/maximum using the
        // stream maximum that AudioManager reports.
        am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ActivityController<VolumeControl> c = Robolectric.buildActivity(VolumeControl.class).setup();
        VolumeControl a = c.get();
        String ringMax = "/" + am.getStreamMaxVolume(AudioManager.STREAM_RING);
        assertEquals("0" + ringMax, text(a, R.id.TVRinger));
        assertEquals("6/" + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), text(a, R.id.TVMedia));

        // Pairs each ringer button with the mode it should set. The last two buttons both set the
        // normal mode. After each click exactly one of the four buttons must be checked.
        int[] buttons = {R.id.tbSilent, R.id.tbVibrate, R.id.tbSound, R.id.tbBoth};
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_NORMAL};
        for (int i = 0; i < 4; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(modes[i], am.getRingerMode());
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j, ((CompoundButton) a.findViewById(buttons[j])).isChecked());
            }
        }
        // After the mode buttons, the ring stream stands at 4 and its label follows it.
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("4" + ringMax, text(a, R.id.TVRinger));
        SeekBar ringer = a.findViewById(R.id.sbRinger);
        // setProgress alone doesn't make the change come from the user, so the test calls
        // onProgressChanged with fromUser true to update the label.
        ringer.setProgress(6);
        a.onProgressChanged(ringer, 6, true);
        assertEquals(6, ringer.getProgress());
        assertEquals("6" + ringMax, text(a, R.id.TVRinger));

        ((SeekBar) a.findViewById(R.id.sbMedia)).setProgress(9);
        // Moving the media bar leaves the stream at 6 until the activity pauses, which applies the
        // bar's value of 9.
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        c.pause();
        assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void helpOpensFirstEntryAndButtonsStartIntents() {
        HelpControl2 a = Robolectric.buildActivity(HelpControl2.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.lvHelp);
        // The first help group starts expanded. The text of its first child carries an ImageSpan
        // whose drawable has been loaded.
        assertTrue(list.isGroupExpanded(0));
        Spanned first = (Spanned) ((TextView) list.getExpandableListAdapter()
                .getChildView(0, 0, true, null, list)).getText();
        assertNotNull(first.getSpans(0, first.length(), ImageSpan.class)[0].getDrawable());

        int[] ids = {R.id.btnEmail, R.id.btnTwitter, R.id.btnWeb, R.id.btnOtherApps};
        String[] uris = {"mailto:support@examplesoft.example", "http://twitter.com/examplesoft",
                "http://www.examplesoft.example/", "market://search?q=pub:ExampleSoft"};
        // The first button starts a SENDTO intent with a mailto address. The other three start
        // VIEW intents for their URIs.
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(i == 0 ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, started.getAction());
            assertEquals(uris[i], started.getDataString());
        }
        // Share wraps a SEND intent inside a chooser intent, carried in EXTRA_INTENT.
        a.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}

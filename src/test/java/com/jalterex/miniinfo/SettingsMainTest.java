/*
 * Robolectric checks for the SettingsMain screen, which saves choices to default SharedPreferences
 * and shows them again when a new instance opens. Tests press buttons and spinners, answer the
 * dialogs or picker activities they open, and then read both the preferences and a freshly opened
 * activity. The click() and check() helpers let a test open a dialog, tick list items and confirm
 * in two calls. The final test uses MultiSelectListPreference on its own to show how its stored
 * value splits back into entry values.
 */
package com.jalterex.miniinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jalterex.miniinfo.utilviews.MultiSelectListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsMainTest {
    /**
     * Each call builds a new activity through its full setup, which is how tests check what a
     * later visit would show.
     */
    private SettingsMain open() {
        return Robolectric.buildActivity(SettingsMain.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(Activity a) {
        return PreferenceManager.getDefaultSharedPreferences(a);
    }

    /**
     * Clicks the view, runs the looper so any dialog the click posts is shown, then returns the
     * most recent alert dialog.
     */
    private static AlertDialog click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Toggles each list item by index, confirms with the positive button and idles so the dialog's
     * listener stores the result.
     */
    private static void check(AlertDialog d, int... items) {
        for (int i : items) shadowOf(d).clickOnItem(i);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsDefaultsAndStoresChanges() {
        SettingsMain a = open();
        Spinner left = a.findViewById(R.id.spnBattLeft);
        // Spinner positions map to stored values through the set_battvalues array. Position 2
        // stores "STATUS", as checked below.
        assertEquals("AVAILABLEPC", a.getResources().getStringArray(R.array.set_battvalues)[left.getSelectedItemPosition()]);
        assertEquals(2, ((Spinner) a.findViewById(R.id.spnSDRight)).getSelectedItemPosition());
        assertTrue(((CheckBox) a.findViewById(R.id.cbRamProg)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.cbAutoKill)).isChecked());
        left.setSelection(2);
        ((CheckBox) a.findViewById(R.id.cbAutoKill)).setChecked(true);
        // Idling lets the spinner's posted selection callback run before the preference is read.
        idle();
        assertEquals("STATUS", prefs(a).getString("batt_left", null));
        SettingsMain b = open();
        assertEquals(2, ((Spinner) b.findViewById(R.id.spnBattLeft)).getSelectedItemPosition());
        assertTrue(((CheckBox) b.findViewById(R.id.cbAutoKill)).isChecked());
    }

    @Test
    public void actionButtonStoresShortcutAndPickedApp() {
        SettingsMain a = open();
        ShadowActivity sa = shadowOf(a);
        Button disk = a.findViewById(R.id.btnDiskAction);
        disk.performClick();
        // The disk action button opens an activity picker for a result. Returning the ram_update
        // shortcut name should label the button and store "ram" as the package.
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.intent.getAction());
        sa.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, a.getString(R.string.ram_update)));
        assertEquals(a.getString(R.string.ram_update), disk.getText().toString());
        assertEquals("ram", prefs(a).getString("diskactionpackage", null));

        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.example.fake";
        info.name = "com.example.fake.Main";
        info.nonLocalizedLabel = "Fake";
        shadowOf(a.getPackageManager()).addOrUpdateActivity(info);
        disk.performClick();
        // Picking "all applications" opens a second picker, with request code 21. Its result
        // component supplies the package, the class and, through the registered ActivityInfo, the
        // label "Fake".
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, a.getString(R.string.allapplications)));
        ShadowActivity.IntentForResult apps = sa.getNextStartedActivityForResult();
        assertEquals(21, apps.requestCode);
        sa.receiveResult(apps.intent, Activity.RESULT_OK,
                new Intent().setComponent(new ComponentName(info.packageName, info.name)));
        assertEquals("Fake", disk.getText().toString());
        assertEquals("com.example.fake", prefs(a).getString("diskactionpackage", null));
        assertEquals("com.example.fake.Main", prefs(a).getString("diskactionclass", null));
        assertEquals("Fake", ((Button) open().findViewById(R.id.btnDiskAction)).getText().toString());
    }

    @Test
    public void colourSwatchIsStoredAndShown() {
        SettingsMain a = open();
        AlertDialog d = click(a, R.id.btnSDProgColor);
        // The colour dialog's swatches are tagged with their palette index, so tag "1" stores
        // colorPalette[1] and shows the restart toast.
        shadowOf(d).getView().findViewWithTag("1").performClick();
        assertEquals(SettingsMain.colorPalette[1], prefs(a).getInt("sd_progcolor", 0));
        assertEquals(a.getString(R.string.need_restart), ShadowToast.getTextOfLatestToast());
        // The button's left compound drawable is a GradientDrawable filled with the stored colour,
        // both in the current activity and in one opened afterwards.
        for (Activity x : new Activity[] {a, open()}) {
            GradientDrawable g = (GradientDrawable) ((Button) x.findViewById(R.id.btnSDProgColor)).getCompoundDrawables()[0];
            assertEquals(SettingsMain.colorPalette[1], g.getColor().getDefaultColor());
        }
    }

    @Test
    public void apnAndDiskGroupDialogsStoreChoices() {
        SettingsMain a = open();
        // Ticking items 0 and 1 should leave "apnmms" false and "apnrestore" true.
        check(click(a, R.id.btnApnSet), 0, 1);
        assertFalse(prefs(a).getBoolean("apnmms", true));
        assertTrue(prefs(a).getBoolean("apnrestore", false));
        // Items 1 and 2 of the disk group list store "SD" and "RAM". Reopening the dialog must
        // show those two ticked and item 0 unticked.
        check(click(a, R.id.btnDiskGroups), 1, 2);
        assertArrayEquals(new String[] {"SD", "RAM"},
                MultiSelectListPreference.splitValues(prefs(a).getString("disk_show_hide", null)));
        AlertDialog again = click(a, R.id.btnDiskGroups);
        assertFalse(again.getListView().isItemChecked(0));
        assertTrue(again.getListView().isItemChecked(1) && again.getListView().isItemChecked(2));
    }

    @Test
    public void unlicensedDisablesProControls() {
        SettingsMain a = open();
        // With no licence, the centre spinners and the progress colour buttons are disabled while
        // the other spinners stay usable, and a toast asks for the paid version.
        for (int id : new int[] {R.id.spnBattCenter, R.id.spnDiskCenter, R.id.spnSDCenter,
                R.id.btnBattProgColor, R.id.btnDiskProgColor, R.id.btnSDProgColor}) {
            assertFalse(a.findViewById(id).isEnabled());
        }
        assertTrue(a.findViewById(R.id.spnBattLeft).isEnabled());
        assertEquals(a.getString(R.string.need_pro), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toggleButtonOpensToggleBarSettings() {
        SettingsMain a = open();
        a.findViewById(R.id.btnTogSet).performClick();
        assertEquals(ToggleBarSettings.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multiSelectPreferencePersistsCheckedValues() {
        SettingsMain a = open();
        // Builds a standalone preference screen with one MultiSelectListPreference. onItemClick at
        // position 0 clicks that preference, which opens its dialog.
        PreferenceScreen screen = new PreferenceManager(a, 0).createPreferenceScreen(a);
        MultiSelectListPreference p = new MultiSelectListPreference(a, null);
        p.setKey("groups");
        p.setEntries(R.array.set_diskgroupschoices);
        p.setEntryValues(R.array.set_diskgroupsvalues);
        screen.addPreference(p);
        screen.onItemClick(null, null, 0, 0);
        idle();
        // Entries 0 and 2 map through set_diskgroupsvalues to "DISK" and "RAM". splitValues turns
        // the stored string back into that array and returns null for a null string.
        check((AlertDialog) p.getDialog(), 0, 2);
        String stored = prefs(a).getString("groups", null);
        assertArrayEquals(new String[] {"DISK", "RAM"}, MultiSelectListPreference.splitValues(stored));
        assertNull(MultiSelectListPreference.splitValues(null));
    }
}

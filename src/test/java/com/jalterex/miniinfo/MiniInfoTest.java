package com.jalterex.miniinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class MiniInfoTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<MiniInfo> open() {
        ActivityController<MiniInfo> controller = Robolectric.buildActivity(MiniInfo.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View toggle(Activity panel, String name) {
        return ((View) panel.findViewById(R.id.llToggles)).findViewWithTag(name);
    }

    private static boolean shownOn(View button) {
        return ((ColorDrawable) button.getBackground()).getColor() == 0xFF43A047;
    }

    private static String opened(Activity panel) {
        return shadowOf(panel).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchShowsBatteryLevel() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        MiniInfo panel = open().get();
        assertEquals("90%", ((TextView) panel.findViewById(R.id.tvBattery)).getText().toString());
        assertEquals(90, ((VerticalProgressBar) panel.findViewById(R.id.pbBattery)).getProgress());
    }

    @Test
    public void bluetoothToggleSwitchesAdapterAndFollowsBroadcasts() {
        MiniInfo panel = open().get();
        View bluetooth = toggle(panel, "Bluetooth");
        assertFalse(shownOn(bluetooth));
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
        panel.findViewById(R.id.llBattery).performClick();
        assertEquals(BatteryAbout.class.getName(), opened(panel));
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
        app.getSharedPreferences("ToggleBarOrder", 0).edit().putString("a0", "Volume").putString("a1", "Bluetooth##")
                .putString("a2", "Wifi").putString("a3", "Mini Info Menu").putString("a4", "Brightness").commit();
        LinearLayout bar = open().get().findViewById(R.id.llToggles);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) names.add(bar.getChildAt(i).getTag());
        assertEquals(Arrays.asList("Volume", "Mini Info Menu", "Brightness"), names);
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

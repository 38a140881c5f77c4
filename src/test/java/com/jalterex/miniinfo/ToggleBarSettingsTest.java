/*
 * Robolectric checks for the toggle bar settings list, a TouchListView of ToggleItem rows. A row
 * can be dragged by its grabber, unticked or flung off to the right, and the order and ticks are
 * saved. Tests send synthetic MotionEvents built from one fixed down time, using coordinates
 * worked out from laid-out rows. open() reopens the activity to confirm that changes persist.
 */
package com.jalterex.miniinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.jalterex.miniinfo.utilviews.TouchListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ToggleItem;

@RunWith(RobolectricTestRunner.class)
public class ToggleBarSettingsTest {
    /**
     * The twelve toggle names in the order a first visit must show them.
     */
    private static final List<String> DEFAULT = Arrays.asList("Wifi", "Bluetooth", "GPS", "Volume",
            "Brightness", "3G/Edge (APN)", "Airplane Mode", "Auto rotation", "Auto sync data",
            "Screen timeout", "Unlock Pattern", "Mini Info Menu");
    private ActivityController<ToggleBarSettings> controller;
    private TouchListView list;
    /**
     * Fixed down time shared by every synthetic event. Each event's own time is this plus an
     * offset, so the speed of a gesture follows from the offsets and distances.
     */
    private final long t = SystemClock.uptimeMillis();

    private void open() {
        // Tears down any earlier activity before building a new one, so only one instance is live.
        // The row count check makes sure rows 0 to 2 are laid out for at().
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ToggleBarSettings.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        list = (TouchListView) controller.get().getListView();
        assertTrue(list.getChildCount() > 3);
    }

    private ToggleItem item(int i) {
        return (ToggleItem) list.getAdapter().getItem(i);
    }

    private List<String> names() {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) n.add(item(i).name);
        return n;
    }

    /**
     * Builds an event with the shared down time and the given offset, sends it through the list's
     * own dispatch path and recycles it.
     */
    private void touch(int action, int dt, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, t + dt, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Centre of row's view id, in list coordinates. */
    private float[] at(int row, int id) {
        // The x coordinate is the view's centre within its row, which assumes the row starts at
        // the list's left edge. The y coordinate adds the row's top to the view's centre within
        // the row.
        View r = list.getChildAt(row), v = r.findViewById(id);
        return new float[] {v.getLeft() + v.getWidth() / 2f, r.getTop() + v.getTop() + v.getHeight() / 2f};
    }

    /**
     * Presses on the source view, moves in two steps 100 ms apart to the target row's centre, then
     * lifts there.
     */
    private void drag(int from, int id, int to) {
        float[] a = at(from, id), b = at(to, id);
        touch(MotionEvent.ACTION_DOWN, 0, a[0], a[1]);
        touch(MotionEvent.ACTION_MOVE, 100, b[0], (a[1] + b[1]) / 2);
        touch(MotionEvent.ACTION_MOVE, 200, b[0], b[1]);
        touch(MotionEvent.ACTION_UP, 300, b[0], b[1]);
    }

    @Test
    public void firstOpenListsDefaultOrderAllChecked() {
        open();
        assertEquals(DEFAULT, names());
        for (int i = 0; i < 12; i++) assertTrue(item(i).checked);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.toggle_check)).isChecked());
    }

    @Test
    public void dragByGrabberReordersAndHoldsAfterReopen() {
        open();
        // Dragging Wifi by its grabber from row 0 onto row 2 gives Bluetooth, GPS, Wifi. The
        // floating drag view must be gone afterwards.
        drag(0, R.id.grabber, 2);
        List<String> moved = Arrays.asList("Bluetooth", "GPS", "Wifi", "Volume");
        assertEquals(moved, names().subList(0, 4));
        assertEquals(null, TouchListView.getDragView(list));
        open();
        assertEquals(moved, names().subList(0, 4));
        assertEquals(12, names().size());
    }

    @Test
    public void dragOffGrabberLeavesOrder() {
        open();
        // The same gesture started on the name instead of the grabber must not move anything.
        drag(0, R.id.toggle_name, 2);
        assertEquals(DEFAULT, names());
    }

    @Test
    public void uncheckIsSavedAndShownOnReopen() {
        open();
        list.getChildAt(1).findViewById(R.id.toggle_check).performClick();
        open();
        // Unticking row 1 stores "Bluetooth##" under key "a1" in the ToggleBarOrder preferences,
        // and the reopened list shows it unticked.
        assertEquals("Bluetooth##", controller.get().getSharedPreferences("ToggleBarOrder", 0).getString("a1", null));
        assertFalse(item(1).checked);
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.toggle_check)).isChecked());
        assertTrue(item(2).checked);
    }

    @Test
    public void fastRightFlingWhileDraggingRemovesRow() {
        open();
        float[] g = at(1, R.id.grabber);
        touch(MotionEvent.ACTION_DOWN, 0, g[0], g[1]);
        // The moves cover 200 px in 20 ms, or 10,000 px per second rightward, and the release
        // lands 5 px from the right edge. That fling removes the row, leaving 11, and ends the
        // drag.
        touch(MotionEvent.ACTION_MOVE, 10, g[0] + 100, g[1]);
        touch(MotionEvent.ACTION_MOVE, 20, g[0] + 200, g[1]);
        touch(MotionEvent.ACTION_UP, 30, list.getWidth() - 5, g[1]);
        assertEquals(11, names().size());
        assertFalse(names().contains("Bluetooth"));
        assertEquals(null, TouchListView.getDragView(list));
    }

    @Test
    public void unlicensedShowsDonateMessage() {
        open();
        assertEquals(controller.get().getString(R.string.con_desc_donate), ShadowToast.getTextOfLatestToast());
    }
}

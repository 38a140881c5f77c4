/*
 * Sets up a fake device and then drives the app as a user and a home screen would, to produce
 * screenshots. It first fills in the device state the screens read: a sticky battery broadcast,
 * StatFs figures and a telephony APN provider. Then it resolves and opens the launcher activity
 * and saves its window. Next it places a widget through the configure activity and runs every
 * service start that follows, until none is left. Last, it lays the widget out at a fixed size and
 * saves that view.
 */
package com.jalterex.miniinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import telephony.CarriersProvider;

/**
 * The app's start under Robolectric, its host here (README): launches the MAIN/LAUNCHER activity
 * and places one widget as a home screen does, saving a picture of each under target/. Left out
 * of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device's sticky battery broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 76).putExtra("scale", 100)
                .putExtra("status", 2).putExtra("plugged", 2).putExtra("temperature", 315).putExtra("voltage", 4012));
        // The device's storage: this machine's real disk figures for its data directory and external storage.
        File disk = new File(".").getAbsoluteFile();
        // Registers the same figures for both storage roots, counted in ShadowStatFs blocks.
        // Usable space serves as both the free and the available count.
        for (File path : new File[] {app.getDataDir(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(path, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
        // The device's telephony provider, with an internet and an MMS APN.
        ContentProvider apns = Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
        // The APN rows are put into the provider registered under the "telephony" authority, at
        // its carriers URI.
        apns.insert(Uri.parse("content://telephony/carriers"), values("internet", "default"));
        apns.insert(Uri.parse("content://telephony/carriers"), values("mms", "mms"));

        // Resolving MAIN/LAUNCHER within the app's own package finds the start activity from the
        // manifest rather than from a fixed class. The same intent is then passed to the activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> panel = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(panel, main).setup().get();
        // Idling runs the work the activity posted during setup, so the saved picture shows the
        // filled-in screen.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "target/start-panel.png");

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The widget id comes from the shadow AppWidgetManager. The configure activity gets it as
        // EXTRA_APPWIDGET_ID, and pressing OK finishes the configuration.
        int widgetId = shadowOf(manager).createWidget(BatteryWidget.class, R.layout.config1);
        Activity configure = Robolectric.buildActivity(Configuration.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
        configure.findViewById(R.id.ConBtnOk).performClick();
        // One service instance, as the system keeps it, takes every start (its battery receiver starts it again).
        ServiceController<BatteryWidget$UpdateService> service = null;
        // Each start drains one queued start intent into the same controller, with start id 1.
        // Idling after each start lets the service's posted work run, and that work may queue
        // another start. The loop ends once the queue is empty.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service = service == null ? Robolectric.buildService(BatteryWidget$UpdateService.class, started).create() : service;
            service.withIntent(started).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The widget view has no window, so it is measured and laid out at exactly 640 × 160
        // before drawing. Otherwise its size would be zero and Bitmap.createBitmap would throw.
        View widget = shadowOf(manager).getViewFor(widgetId);
        widget.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 640, 160);
        save(widget, "target/start-widget.png");
    }

    private static ContentValues values(String apn, String type) {
        ContentValues values = new ContentValues();
        values.put("apn", apn);
        values.put("type", type);
        return values;
    }

    /**
     * Draws the view into a bitmap of its current size and writes a PNG. With native graphics mode
     * the draw yields real pixels. PNG ignores the quality value of 100. The path is relative to
     * the working directory, and the target folder must already exist or FileOutputStream throws.
     */
    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

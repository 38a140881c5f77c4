/*
 * Runs the three settings screens with no Pro app, with a registered Pro activity that answers
 * RESULT_CANCELED, and with an answer under a wrong result code, checking the licence flag, the
 * toasts and the stored answer; it also drives ProControl's buttons and ProKeyWebView's load, back
 * key and no-network alert. License.licensed is static and shared by every screen, so it is set
 * back to true before each next screen.
 */
package com.jalterex.miniinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.License;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * The action that every screen's request must carry; refuse asserts it on the started intent.
     */
    private static final String CHECK = "com.jalterex.miniinfopro.intent.action.LicenseCheck";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starting at true means a passing assertFalse comes from the screen under test, not from
        // an earlier test.
        License.licensed = true;
    }

    /** The Pro app's LicenseCheck activity, standing in for a licence server that always refuses. */
    private void registerRefusingProApp() {
        ComponentName pro = new ComponentName("com.jalterex.miniinfopro", "com.jalterex.miniinfopro.LicenseCheck");
        IntentFilter filter = new IntentFilter(CHECK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("JalterexMILicense");
        filter.addDataScheme("MILicense");
        // Adding the component with its filter lets the shadow package manager resolve the
        // request, so the screens start it and wait for a result.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pro);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pro, filter);
    }

    private void refuse(Activity screen) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(CHECK, request.getAction());
        // Version 7 is also the only version checkLicense accepts.
        assertEquals("7", request.getStringExtra("version"));
        // Delivering RESULT_CANCELED with no data must clear the flag and show the upgrade toast.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(License.licensed);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.upgrade_to_pro)));
    }

    private Intent configure() {
        return new Intent(app, Configuration.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
    }

    @Test
    public void screensStartUnlicensedWithoutProApp() {
        // With nothing to resolve the request, setup alone clears the flag.
        Robolectric.buildActivity(Configuration.class, configure()).setup();
        assertFalse(License.licensed);
        License.licensed = true;
        Robolectric.buildActivity(SettingsMain.class).setup();
        assertFalse(License.licensed);
        License.licensed = true;
        Robolectric.buildActivity(ToggleBarSettings.class).setup();
        assertFalse(License.licensed);
        // showedToast searches every toast shown in the test, so one check covers the donate toast
        // from any of the three screens.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.con_desc_donate)));
    }

    @Test
    public void refusingProAppLeavesScreensUnlicensed() {
        registerRefusingProApp();
        refuse(Robolectric.buildActivity(Configuration.class, configure()).setup().get());
        License.licensed = true;
        refuse(Robolectric.buildActivity(SettingsMain.class).setup().get());
        License.licensed = true;
        refuse(Robolectric.buildActivity(ToggleBarSettings.class).setup().get());
    }

    @Test
    public void answerWithWrongResultCodeIsRefusedAndStoredAnswerIsChecked() {
        registerRefusingProApp();
        Activity settings = Robolectric.buildActivity(SettingsMain.class).setup().get();
        Intent request = shadowOf(settings).getNextStartedActivity();
        // -99 is never a result of expectedResultCode, which runs from 1013 to 1104 for request
        // codes 1 to 8, so the answer is refused, yet it is still saved.
        shadowOf(settings).receiveResult(request, -99, new Intent().putExtra("MBlahiBlah", "a|b|c|7|d|"));
        assertFalse(License.licensed);
        assertEquals("7", License.loadLicenseData(app)[0]);
        // Splitting on | keeps the empty field after the last bar, so field 3 is 7 and field 5 has
        // no characters, which isValidKey rejects.
        assertFalse(License.checkLicense("7", License.loadLicenseData(app)[1], app));
    }

    @Test
    public void proControlOpensKeyPageAndMarket() {
        // When unlicensed, the promo code button must be enabled and must open the key page.
        License.licensed = false;
        Activity pro = Robolectric.buildActivity(ProControl.class).setup().get();
        assertTrue(pro.findViewById(R.id.btnPromoCode).isEnabled());
        pro.findViewById(R.id.btnPromoCode).performClick();
        assertEquals(ProKeyWebView.class.getName(), shadowOf(pro).getNextStartedActivity().getComponent().getClassName());
        pro.findViewById(R.id.btnMarket).performClick();
        Intent market = shadowOf(pro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jalterex.miniinfopro", market.getDataString());
    }

    @Test
    public void keyPageLoadsWithTimestampAndBackEnds() {
        ProKeyWebView page = Robolectric.buildActivity(ProKeyWebView.class).setup().get();
        WebView web = page.findViewById(R.id.pkwebview);
        assertEquals("https://licensekeys.example/index.jsp?ts=" + License.getTimestamp(app), shadowOf(web).getLastLoadedUrl());
        // Back is consumed and ends the page with -11111, one of the codes expectedResultCode
        // never returns.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(-11111, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void keyPageWithoutNetworkAlertsAndOkCloses() {
        // With no active network, the page shows the alert and stays open until OK is pressed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProKeyWebView page = Robolectric.buildActivity(ProKeyWebView.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_network), shadowOf(alert).getMessage().toString());
        assertFalse(page.isFinishing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button click is delivered through the main looper, so the looper must run
        // before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}

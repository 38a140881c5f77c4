package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Licence state and the rules that the Pro app's answer goes through. The answer's fields are
 * separated by |; field 3 is the version and field 5 the ticket.
 */
public final class License {
    /**
     * Static, so one value serves every screen in the process.
     */
    public static boolean licensed;

    /**
     * Keeps the Pro app's answer in the app's preferences, so a later start without the Pro app
     * can check it again.
     */
    public static void saveLicenseResponse(final Context context, final String response) {
        // Mode 0 is private; commit writes before returning.
        context.getSharedPreferences("license", 0).edit().putString("response", response).commit();
    }

    /**
     * Returns the kept answer's version and ticket, "" each when nothing is kept.
     */
    public static String[] loadLicenseData(final Context context) {
        final String response = context.getSharedPreferences("license", 0).getString("response", null);
        // The split takes a regex, so the bar is quoted; a bare | would match between every
        // character.
        final String[] fields = response == null ? new String[0] : TextUtils.split(response, Pattern.quote("|"));
        // For "a|b|c|7|d|" the version is "7" and the ticket "", which isValidKey refuses.
        return new String[] {fields.length > 3 ? fields[3] : "", fields.length > 5 ? fields[5] : ""};
    }

    public static boolean checkLicense(final String version, final String ticket, final Context context) {
        // Both must hold: the version exactly "7" and a non-empty ticket.
        return "7".equals(version) && isValidKey(ticket);
    }

    public static boolean isValidKey(final String key) {
        return key != null && key.length() > 0;
    }

    /**
     * The result code a genuine answer carries; for request codes 1 to 8 it lies between 1013 and
     * 1104, clear of RESULT_OK, RESULT_CANCELED, -99, -999 and -11111.
     */
    public static int expectedResultCode(final int requestCode) {
        return 1000 + requestCode * 13;
    }

    /**
     * This install's id, sent as the request's "more" extra.
     */
    public static String getExtraData(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The install's first-install time, or 0 when the package is not found.
     */
    public static long getTimestamp(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException ex) {
            return 0L;
        }
    }
}

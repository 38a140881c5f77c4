package unnamed;

import android.content.res.Resources;

/**
 * Values shared by the screens: the request code and time of the last licence request, and a dp
 * to pixel conversion.
 */
public final class Constants {
    public static int requestCode;
    public static long requestTime;

    /**
     * Converts dp to pixels for the given resources, rounded to the nearest pixel.
     */
    public static int dpToPx(final int dp, final Resources resources) {
        // For example, 48 dp at density 1.5 gives 72 px, and 10 dp at 0.75 gives 7.5, which rounds
        // to 8.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}

package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.jalterex.miniinfo.HelpControl2;

/**
 * Gives the help texts their images: the source of an img tag names a drawable of the app.
 */
public final class HelpImageGetter implements Html.ImageGetter {
    private HelpControl2 helpControl;

    public HelpImageGetter(final HelpControl2 helpControl) {
        this.helpControl = helpControl;
    }

    @Override
    public final Drawable getDrawable(final String source) {
        // An unknown name gives id 0, and getDrawable throws for it, so every img source must name
        // an existing drawable.
        final int id = helpControl.getResources().getIdentifier(source, "drawable", helpControl.getPackageName());
        final Drawable drawable = helpControl.getResources().getDrawable(id);
        // Without bounds the drawable would take no space in the text.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}

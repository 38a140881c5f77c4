/*
 * Keeps the key screen activity passed in and finishes it on any click of the dialog it is set on,
 * whatever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalterex.miniinfo.ProKeyWebView;

/**
 * The no-network alert's OK: closes the key screen.
 */
public final class OkDialogListener implements DialogInterface.OnClickListener {
    private ProKeyWebView activity;

    public OkDialogListener(final ProKeyWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        activity.finish();
    }
}

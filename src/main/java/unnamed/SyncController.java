/*
 * ToggleControl over the system-wide automatic sync switch. onStart and onStop are empty, so the
 * class keeps no state beyond the context, which is used only for AccountManager lookups.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.os.Bundle;

public final class SyncController implements ToggleControl {
    private final Context context;

    public SyncController(final Context context) {
        this.context = context;
        ContentResolver.getMasterSyncAutomatically();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void setMasterSyncEnabled(final boolean enabled) {
        // The master switch is set first, so the sync requests below are issued with automatic
        // sync already on.
        ContentResolver.setMasterSyncAutomatically(enabled);
        if (enabled) {
            // Turning sync back on: request a sync for every account whose adapter syncs automatically.
            final AccountManager accountManager = AccountManager.get(context);
            for (final SyncAdapterType syncAdapterType : ContentResolver.getSyncAdapterTypes()) {
                for (final Account account : accountManager.getAccountsByType(syncAdapterType.accountType)) {
                    // Accounts with automatic sync turned off for that authority are skipped. With
                    // no adapters or no accounts, nothing is requested.
                    if (ContentResolver.getSyncAutomatically(account, syncAdapterType.authority)) {
                        ContentResolver.requestSync(account, syncAdapterType.authority, new Bundle());
                    }
                }
            }
        }
    }

    @Override
    public final boolean isMasterSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }
}

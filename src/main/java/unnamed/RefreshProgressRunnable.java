/*
 * Runnable that carries a pending progress and max pair to a VerticalProgressBar. run applies the
 * pair and hands the instance back through setRefreshRunnable, and setProgress lets that same
 * instance be reused with new values.
 */
package unnamed;

import com.jalterex.miniinfo.utilviews.VerticalProgressBar;

public final class RefreshProgressRunnable implements Runnable {
    private VerticalProgressBar progressBar;
    private int progress;
    private int max;

    public RefreshProgressRunnable(final VerticalProgressBar progressBar, final int progress, final int max) {
        this.progressBar = progressBar;
        this.progress = progress;
        this.max = max;
    }

    public final void setProgress(final int progress, final int max) {
        this.progress = progress;
        this.max = max;
    }

    @Override
    public final void run() {
        VerticalProgressBar.refreshProgress(progressBar, this.progress, this.max);
        VerticalProgressBar.setRefreshRunnable(progressBar, this);
    }
}

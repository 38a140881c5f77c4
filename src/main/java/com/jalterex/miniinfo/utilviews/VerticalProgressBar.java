/*
 * Draws a vertical bar filled from the bottom to progress out of max, in a colour that can be set.
 * setProgress posts a RefreshProgressRunnable that carries the value and max, and refreshProgress
 * is the static entry that stores them and redraws. A runnable passed to setRefreshRunnable is
 * reused by the next setProgress call. The progress survives instance state saving through
 * SavedState.
 */
package com.jalterex.miniinfo.utilviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RefreshProgressRunnable;
import unnamed.SavedState;

/**
 * A bar filled from the bottom in proportion to progress over max.
 */
public class VerticalProgressBar extends View {

	private int progress;
	/**
	 * Defaults to 100, the scale of the percentages MiniInfo passes in.
	 */
	private int max = 100;
	private RefreshProgressRunnable refreshRunnable;
	private Paint paint = new Paint();

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#7CB342"));
	}

	/**
	 * Keeps a refresh runnable that has run, so the next setProgress reuses it.
	 */
	public static void setRefreshRunnable(VerticalProgressBar bar, RefreshProgressRunnable runnable) {
		bar.refreshRunnable = runnable;
	}

	public static void refreshProgress(VerticalProgressBar bar, int progress, int max) {
		bar.progress = progress;
		bar.max = max;
		bar.invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public int getColor() {
		return paint.getColor();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Safe from any thread: the value is applied on the view's thread.
	 */
	public synchronized void setProgress(int value) {
		RefreshProgressRunnable runnable = refreshRunnable;
		if (runnable != null) {
			// Taken and cleared, so only one call reuses a given runnable.
			refreshRunnable = null;
			runnable.setProgress(value, max);
		} else {
			runnable = new RefreshProgressRunnable(this, value, max);
		}
		post(runnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: height 200 with progress 25 of 100 gives top 150, so the lowest 50 pixels are
		// filled. Progress is not clamped.
		int top = getHeight() - getHeight() * progress / max;
		canvas.drawRect(0, top, getWidth(), getHeight(), paint);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), progress);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// Restores the saved progress with the current max and redraws.
		refreshProgress(this, saved.progress, max);
	}
}

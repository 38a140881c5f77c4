/*
 * Gesture listener for TouchListView that treats a fast rightward fling during a drag as a request
 * to remove the dragged item through the list's remove listener.
 */
package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalterex.miniinfo.utilviews.TouchListView;

public final class TouchFlingListener extends GestureDetector.SimpleOnGestureListener {
    private TouchListView listView;

    public TouchFlingListener(final TouchListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        if (TouchListView.getDragView(listView) != null) {
            // A fast fling ending in the right third of the dragged view removes the item.
            if (velocityX > 1000.0f) {
                final Rect rect = TouchListView.getTempRect(listView);
                TouchListView.getDragView(listView).getDrawingRect(rect);
                // This is integer arithmetic: with rect.right at 300 the threshold is 200, so e2
                // must land past x 200.
                if (e2.getX() > 2 * rect.right / 3) {
                    // Dragging stops before the remove listener runs, and the drag state is reset
                    // afterwards.
                    TouchListView.stopDragging(listView);
                    TouchListView.getRemoveListener(listView).remove(TouchListView.getDragStartPosition(listView));
                    TouchListView.resetDragState(listView);
                }
            }
            // Any fling during a drag is consumed, even one too slow or too far left to remove the
            // item.
            return true;
        }
        return false;
    }
}

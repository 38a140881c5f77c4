/*
 * Lets the user reorder list rows by dragging each row's grabber, and remove a row by flinging it.
 * A touch down on a grabber is caught in onInterceptTouchEvent, which snapshots the row into an
 * ImageView and records the start position and the grip offset. onTouchEvent then tracks the
 * finger, dispatchDraw paints the snapshot under it, and on release the drop listener gets the
 * start and end positions. A GestureDetector with TouchFlingListener sees every drag event first
 * and may end the drag; the static accessors give it the private drag state.
 */
package com.jalterex.miniinfo.utilviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalterex.miniinfo.R;

import unnamed.TouchFlingListener;

/**
 * A ListView whose rows are dragged by their grabber (R.id.grabber) to a new place; a fast
 * fling to the right while dragging removes the row. The floating image of the dragged row is
 * drawn over the list.
 */
public class TouchListView extends ListView {
    /**
     * Receives the adapter positions where a drag started and where it ended; the two may be
     * equal.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Read through getRemoveListener rather than called by this class.
     */
    public interface RemoveListener {
        void remove(int which);
    }

    private final GestureDetector gestureDetector;
    private final Rect tempRect = new Rect();
    private DropListener dropListener;
    private RemoveListener removeListener;
    /**
     * Non-null exactly while a drag is in progress, and every drag branch checks it.
     */
    private ImageView dragView;
    /**
     * INVALID_POSITION outside a drag.
     */
    private int dragStartPosition = INVALID_POSITION;
    /**
     * Follows the last valid row under the finger.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * Distance from the row's top to the touch, so the image keeps its grip: a touch 30 px below
     * the top keeps the image's top 30 px above the finger.
     */
    private int dragPoint;
    private int dragY;

    public TouchListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new TouchFlingListener(this));
    }

    public void setDropListener(final DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(final RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            final int position = pointToPosition(x, y);
            // Touches outside any row, or on a row but outside its grabber, go to the ListView as
            // usual.
            if (position != INVALID_POSITION) {
                // pointToPosition gives an adapter position; subtracting the first visible
                // position gives the child index.
                final View row = getChildAt(position - getFirstVisiblePosition());
                final View grabber = row.findViewById(R.id.grabber);
                if (x >= grabber.getLeft() && x < grabber.getRight()) {
                    // The row's picture follows the finger, held at the point where it was taken.
                    final Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
                    row.draw(new Canvas(bitmap));
                    dragView = new ImageView(getContext());
                    dragView.setImageBitmap(bitmap);
                    dragView.layout(0, 0, row.getWidth(), row.getHeight());
                    dragPoint = y - row.getTop();
                    dragStartPosition = position;
                    dragPosition = position;
                    // Does not intercept; the drag state recorded above is what makes onTouchEvent
                    // treat later events as a drag.
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        // The detector sees each drag event first, so a fling can end the drag before the checks
        // below.
        gestureDetector.onTouchEvent(ev);
        if (dragView == null) {
            return true; // the fling removed the row
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                if (dropListener != null) {
                    // Positions are reported even when unchanged, so dropping back on the start
                    // row reports a drop from n to n.
                    dropListener.drop(dragStartPosition, dragPosition);
                }
                // Cleared only after the listener has read them.
                resetDragState();
                break;
            default:
                dragY = (int) ev.getY();
                final int position = pointToPosition((int) ev.getX(), dragY);
                // Over a gap or past the last row, the last valid position is kept.
                if (position != INVALID_POSITION) {
                    dragPosition = position;
                }
                // Redraws so dispatchDraw moves the floating image.
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Drawn after the children, so the image floats above them.
        super.dispatchDraw(canvas);
        if (dragView != null) {
            canvas.save();
            // Places the image's top at the finger's y minus the grip offset.
            canvas.translate(0, dragY - dragPoint);
            dragView.draw(canvas);
            canvas.restore();
        }
    }

    private void stopDragging() {
        // Clears only the image. The positions stay until resetDragState, so a remove listener can
        // still read where the drag began.
        dragView = null;
        invalidate();
    }

    private void resetDragState() {
        dragStartPosition = INVALID_POSITION;
        dragPosition = INVALID_POSITION;
    }

    /** The floating image of the dragged row, null when not dragging. */
    public static View getDragView(final TouchListView list) {
        return list.dragView;
    }

    public static Rect getTempRect(final TouchListView list) {
        return list.tempRect;
    }

    public static void stopDragging(final TouchListView list) {
        list.stopDragging();
    }

    public static RemoveListener getRemoveListener(final TouchListView list) {
        return list.removeListener;
    }

    public static int getDragStartPosition(final TouchListView list) {
        return list.dragStartPosition;
    }

    public static void resetDragState(final TouchListView list) {
        list.resetDragState();
    }
}

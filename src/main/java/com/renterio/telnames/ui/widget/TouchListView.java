/*
 * Dragging runs through shared fields: onInterceptTouchEvent claims an ACTION_DOWN that startDrag
 * accepts, then onTouchEvent feeds moves to dragTo and ends on up or cancel through stopDrag. Each
 * step updates mDragFrom, mDragTo and mDragY and then calls shiftRows and invalidate, so the rows'
 * translation and alpha and the picture that dispatchDraw paints always follow one state.
 * mDragFrom doubles as the flag that a drag is active.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvafen.tel.R;

/**
 * ListView whose rows can be dragged to a new place while its ListAdapter is in dragging mode
 * (ListAdapter.enableDragging) and a DropListener is set. A drag starts when a row is pressed on
 * its grabber view; a picture of the row then follows the finger while the rows in between move
 * aside, and on release the listener gets drop(from, to) if the row changed place. `to` is the
 * row's place in the list once it is taken out of `from`, so remove(from) then insert(item, to)
 * gives the new order: dragging A onto C in [A, B, C] gives drop(0, 2) and [B, C, A].
 *
 * Attributes (R.styleable.TouchListView): grabber is the id of the grabber view in a row
 * (@id/drag_grabber when not given), dragndrop_background the colour behind the dragged row, and
 * normal_height and expanded_height the height of a row and of a row with the gap for the dragged
 * row opened beside it. Without them the gap is the dragged row's own height.
 */
public class TouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;

    private final int mGrabberId;
    private final int mDragBackground;
    private final int mNormalHeight;
    private final int mExpandedHeight;

    /** Position of the dragged row, or INVALID_POSITION while no drag is going on. */
    private int mDragFrom = INVALID_POSITION;
    /** Place the dragged row takes if it is dropped now. */
    private int mDragTo;
    private int mDragY;
    /** Distance from the top of the dragged row to the finger. */
    private int mGrabOffset;
    private int mDragLeft;
    /** How far the rows between the two places move aside. */
    private int mGap;
    /**
     * Picture of the dragged row, set while a drag is on and recycled when it ends.
     */
    private Bitmap mDragBitmap;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
        // Both heights default to 0, which leaves the gap at the row's own height.
        mNormalHeight = a.getDimensionPixelSize(R.styleable.TouchListView_normal_height, 0);
        mExpandedHeight = a.getDimensionPixelSize(R.styleable.TouchListView_expanded_height, 0);
        mGrabberId = a.getResourceId(R.styleable.TouchListView_grabber, R.id.drag_grabber);
        mDragBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, Color.TRANSPARENT);
        a.recycle();

        // A row leaving the screen in the middle of a drag must not come back still moved aside
        // or hidden.
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                view.setTranslationY(0);
                view.setAlpha(1);
            }
        });
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the down event sends every later event of this gesture to onTouchEvent instead
        // of to the row.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The last move is applied first so the drop uses the place under the finger at
                // release.
                dragTo((int) ev.getY());
                int from = mDragFrom;
                int to = mDragTo;
                stopDrag();
                if (from != to) {
                    // Only a change of place reaches the listener; reordering the data and the
                    // adapter is left to it.
                    mDropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    /**
     * Starts a drag when dragging is on and (x, y) is on the visible grabber of a row.
     */
    private boolean startDrag(int x, int y) {
        // A drag needs the app's ListAdapter with dragging enabled and a listener; otherwise the
        // touch goes on as usual.
        if (mDropListener == null || !(getAdapter() instanceof ListAdapter)
                || !((ListAdapter<?>) getAdapter()).isDraggingEnabled()) {
            return false;
        }

        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        // Children are indexed from the first visible row, so position 12 with first visible 10 is
        // child 2.
        View row = getChildAt(position - getFirstVisiblePosition());
        View grabber = row.findViewById(mGrabberId);
        if (grabber == null || grabber.getVisibility() != VISIBLE) {
            return false;
        }
        Rect grabberRect = new Rect();
        grabber.getDrawingRect(grabberRect);
        // getDrawingRect is in the grabber's own coordinates; this moves it into the list's so it
        // can be compared with the touch point.
        offsetDescendantRectToMyCoords(grabber, grabberRect);
        if (!grabberRect.contains(x, y)) {
            return false;
        }

        mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mDragBitmap);
        // The background is painted first so see-through parts of the row show that colour in the
        // picture.
        canvas.drawColor(mDragBackground);
        row.draw(canvas);

        // Example: normal 60 px and expanded 120 px give a gap of 60; without them an 80 px row
        // with a 1 px divider gives 81.
        mGap = mExpandedHeight > mNormalHeight ? mExpandedHeight - mNormalHeight : row.getHeight() + getDividerHeight();
        // Keeps the finger on the same spot of the row's picture as it moves.
        mGrabOffset = y - row.getTop();
        mDragLeft = row.getLeft();
        mDragFrom = position;
        mDragTo = position;
        mDragY = y;
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the gesture once vertical moves start.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        shiftRows();
        invalidate();
        return true;
    }

    /**
     * Moves the dragged row to y. Near the top or bottom sixth of the list the list scrolls. The
     * row under the finger, by the rows' places before they moved aside, becomes the drop place;
     * above the first or below the last row the nearest one does.
     */
    private void dragTo(int y) {
        mDragY = y;

        // Example: a 600 px list has 100 px edges, so y 40 scrolls toward the top by 60 and y 570
        // toward the bottom by 70; deeper into an edge scrolls more per move.
        int edge = getHeight() / 6;
        if (y < edge) {
            scrollListBy(y - edge);
        } else if (y > getHeight() - edge) {
            scrollListBy(y - (getHeight() - edge));
        }

        int first = getFirstVisiblePosition();
        // Starts at the last visible row, which is kept when y is below all of them.
        int to = first + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            // getBottom ignores translationY, so rows are found where they would be before moving
            // aside.
            if (y < getChildAt(i).getBottom()) {
                to = first + i;
                break;
            }
        }
        mDragTo = Math.max(0, Math.min(to, getCount() - 1));

        shiftRows();
        invalidate();
    }

    private void stopDrag() {
        mDragFrom = INVALID_POSITION;
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        shiftRows();
        invalidate();
    }

    /**
     * Hides the dragged row and moves the rows between its two places aside by the gap, up when
     * it goes down and down when it goes up. With no drag every row is back in place.
     */
    private void shiftRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            int position = first + i;
            int shift = 0;
            if (mDragFrom != INVALID_POSITION) {
                // Example: dragging 0 to 2 moves rows 1 and 2 up by the gap; dragging 2 to 0 moves
                // rows 0 and 1 down.
                if (position > mDragFrom && position <= mDragTo) {
                    shift = -mGap;
                } else if (position < mDragFrom && position >= mDragTo) {
                    shift = mGap;
                }
            }
            row.setTranslationY(shift);
            row.setAlpha(position == mDragFrom ? 0 : 1);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Layout rebinds and repositions rows, so the shifts are applied again after every layout
        // or scroll.
        shiftRows();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // Drawn after the children so the picture sits on top of every row.
            canvas.drawBitmap(mDragBitmap, mDragLeft, mDragY - mGrabOffset, null);
        }
    }
}

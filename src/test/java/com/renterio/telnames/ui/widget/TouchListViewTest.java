/*
 * Checks drag-to-reorder on TouchListView under Robolectric. A five-row list of 100 px rows is
 * laid out in a 480 by 1000 area and touch sequences are dispatched by hand. The adapter order and
 * the drop listener's calls show the result. The listener moves the item and records each from/to
 * pair in mDrops. A drag starts only when the adapter is in dragging mode and the touch lands on a
 * row's grabber.
 */
package com.renterio.telnames.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.cyvafen.tel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchListViewTest {

    private static final int ROW_HEIGHT = 100;
    /**
     * This x lies inside the 50 px grabber at each row's left edge.
     */
    private static final int GRABBER_X = 25;

    /** Rows of ROW_HEIGHT with a 50 px grabber at their left. */
    private static class RowController extends ListController<String> {
        RowController(Context context) {
            super(context, 0);
        }

        @Override
        public View newView(Context context, ViewGroup parent) {
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
            View grabber = new View(context);
            grabber.setId(R.id.drag_grabber);
            row.addView(grabber, new LinearLayout.LayoutParams(50, ROW_HEIGHT));
            row.setTag(grabber);
            return row;
        }

        @Override
        public void bindView(View convertView, Context context, int position) {
        }
    }

    private TouchListView mList;
    private ListAdapter<String> mAdapter;
    /**
     * One {from, to} pair per drop the list reports.
     */
    private final List<int[]> mDrops = new ArrayList<int[]>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new TouchListView(activity, null);
        // With no dividers, row n spans n*100 to n*100+100, which rowCentre relies on.
        mList.setDividerHeight(0);
        mAdapter = new ListAdapter<String>(activity, mList, new RowController(activity));
        mAdapter.setItemList(new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E")));
        mList.setAdapter(mAdapter);
        // Reorders the way the list screens do.
        mList.setDropListener(new TouchListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                mDrops.add(new int[] {from, to});
                // Moves the item by value: remove, then insert at to, so a drop from 0 to 2 turns
                // A,B,C,D,E into B,C,A,D,E.
                String item = mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);
            }
        });
        // The list must be measured and laid out before touches can find rows.
        layout();
    }

    private void layout() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 1000);
    }

    /**
     * Sends down, one move halfway and up, 50 ms apart and at a fixed x, then lays out again so
     * the next drag sees the new order.
     */
    private void drag(int x, int fromY, int toY) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {fromY, (fromY + toY) / 2, toY};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], x, ys[i], 0);
            mList.dispatchTouchEvent(event);
            event.recycle();
        }
        layout();
    }

    /**
     * Y of a row's middle; row 2 gives 250.
     */
    private int rowCentre(int position) {
        return position * ROW_HEIGHT + ROW_HEIGHT / 2;
    }

    @Test
    public void draggedRowLandsWhereItIsDropped() {
        mAdapter.enableDragging();
        // Laid out again so the rows reflect dragging mode before any touch.
        layout();

        drag(GRABBER_X, rowCentre(0), rowCentre(2));
        assertEquals(Arrays.asList("B", "C", "A", "D", "E"), mAdapter.getItemList());

        // Row 4 (E) dropped on row 1 of B,C,A,D,E gives B,E,C,A,D.
        drag(GRABBER_X, rowCentre(4), rowCentre(1));
        assertEquals(Arrays.asList("B", "E", "C", "A", "D"), mAdapter.getItemList());

        // Below the last row the row goes last.
        drag(GRABBER_X, rowCentre(0), 900);
        // 900 lies past the fifth row's bottom at 500, so B ends at index 4.
        assertEquals(Arrays.asList("E", "C", "A", "D", "B"), mAdapter.getItemList());

        // Dropped where it started: nothing to report.
        drag(GRABBER_X, rowCentre(3), rowCentre(3) + 20);
        // A 20 px move inside row 3 adds no drop, so three remain; the first was from 0 to 2.
        assertEquals(3, mDrops.size());
        assertEquals(0, mDrops.get(0)[0]);
        assertEquals(2, mDrops.get(0)[1]);
    }

    @Test
    public void noDragWithoutDraggingModeOrOffTheGrabber() {
        // Without enableDragging this grabber drag must move nothing.
        drag(GRABBER_X, rowCentre(0), rowCentre(2));

        mAdapter.enableDragging();
        layout();
        // x 300 is off the grabber, so no drag starts even in dragging mode.
        drag(300, rowCentre(0), rowCentre(2));

        assertEquals(0, mDrops.size());
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), mAdapter.getItemList());
    }
}

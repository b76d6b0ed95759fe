package com.evvinex.caredroid.pods;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.pods.dslv.DragSortController;
import com.evvinex.caredroid.pods.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragSortListViewTest {

    /** An adapter that moves its items as the list reports drops. */
    static class MovingAdapter extends ArrayAdapter<String> implements DragSortListView.DragSortListener {
        MovingAdapter(FragmentActivity activity, ArrayList<String> items) {
            super(activity, android.R.layout.simple_list_item_1, android.R.id.text1, items);
        }

        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void drop(int from, int to) {
            final String item = getItem(from);
            remove(item);
            insert(item, to);
        }

        @Override
        public void remove(int which) {
            remove(getItem(which));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggedItemLandsAtItsNewPosition() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final DragSortListView list = new DragSortListView(activity);
        final MovingAdapter adapter = new MovingAdapter(activity, new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E")));
        final DragSortController controller = new DragSortController(list);
        controller.setDragHandleId(android.R.id.text1);
        controller.setRemoveEnabled(false);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        list.setOnTouchListener(controller);
        list.setFloatViewManager(controller);
        list.setAdapter(adapter);
        list.setDragEnabled(true);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        final View first = list.getChildAt(0);
        final View fourth = list.getChildAt(3);
        final float x = first.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, x, first.getTop() + first.getHeight() / 2f + 5);
        touch(list, MotionEvent.ACTION_MOVE, x, fourth.getTop() + fourth.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, fourth.getTop() + fourth.getHeight() / 2f);

        assertEquals(Arrays.asList("B", "C", "D", "A", "E"),
                Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2), adapter.getItem(3), adapter.getItem(4)));
    }
}

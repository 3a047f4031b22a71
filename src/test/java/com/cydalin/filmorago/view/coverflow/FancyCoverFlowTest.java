/*
 * Checks that a selection asked of FancyCoverFlow before it has ever been laid out is applied and
 * reported to its item-selected listener. A 41-item adapter of plain 100 by 100 views is attached,
 * position 7 is selected, and then the flow is measured, laid out and the main looper idled before
 * both the selected position and the listener's record are read.
 */
package com.cydalin.filmorago.view.coverflow;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FancyCoverFlowTest {

    @Test
    public void selectionReachesTheListenerAfterLayout() {
        FancyCoverFlow flow = new FancyCoverFlow(RuntimeEnvironment.getApplication());
        flow.setAdapter(new CoverFlowAdapter() {
            @Override
            public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
                // Reuses convertView whenever the flow offers one and gives every item the same
                // fixed coverflow layout params, so all items measure alike.
                View item = convertView != null ? convertView : new View(parent.getContext());
                item.setLayoutParams(new CoverFlowLayoutParams(100, 100));
                return item;
            }

            @Override
            public int getCount() {
                // 41 items keep position 7 well inside the range in both directions.
                return 41;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
        final int[] selected = {-1};
        flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected[0] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The selection is requested before measure and layout, so the test expects it to take
        // effect only after layout, and any notification posted to the main looper meanwhile is
        // delivered by idling it.
        flow.setSelection(7);
        flow.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        flow.layout(0, 0, 1000, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(7, flow.getSelectedItemPosition());
        assertEquals(7, selected[0]);
    }
}

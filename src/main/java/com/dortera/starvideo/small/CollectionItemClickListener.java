/*
 * Switches the collection screen to the category row the user taps: it records the new index,
 * hides the current content and paging controls, shows the loading views, and asks the activity to
 * load that category.
 */
package com.dortera.starvideo.small;

import android.view.View;
import android.widget.AdapterView;

class CollectionItemClickListener implements AdapterView.OnItemClickListener {
    final StoreCollectionDetailActivity activity;

    CollectionItemClickListener(StoreCollectionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the row that is already selected is ignored, so the same category is never
        // reloaded.
        if (activity.selectedCategory != position) {
            activity.selectedCategory = position;
            activity.contentLayout.setVisibility(View.GONE);
            // Refreshing the list lets each row compare its position against the new
            // selectedCategory and redraw its selected flag.
            activity.categoryAdapter.notifyDataSetChanged();
            activity.contentPager.setVisibility(View.GONE);
            activity.pageIndicator.setVisibility(View.GONE);
            activity.pageNavigation.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.loadingHint.setVisibility(View.VISIBLE);
            activity.loadCategory();
        }
    }
}

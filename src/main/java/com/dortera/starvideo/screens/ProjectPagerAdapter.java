/*
 * Pages the activity's project list in a ViewPager; each page has three ProjectInfoView slots
 * bound from a slice of activity.projects. Page views are inflated up front and shared among
 * positions through a ring sized from the offscreen limit, so pages far apart reuse the same view.
 * instantiateItem slices the list for a position and binds the slots. destroyItem resets their
 * images and detaches the view, and refresh grows the ring after the page count changes.
 */
package com.dortera.starvideo.screens;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.ProjectInfoView;
import com.cydalin.utils.log.AppLog;

import java.util.ArrayList;
import java.util.List;

class ProjectPagerAdapter extends PagerAdapter {
    private List<View> pageViews;
    /**
     * Last page count read by the constructor or refresh; getCount asks the activity afresh each
     * time instead.
     */
    private int pageCount;
    private int cacheSize;
    final ProjectActivity activity;

    public ProjectPagerAdapter(ProjectActivity activity) {
        this.activity = activity;
        pageViews = new ArrayList<>();
        pageCount = this.activity.getPageCount();
        // Page views are reused by position modulo this size
        cacheSize = (2 * this.activity.viewPager.getOffscreenPageLimit()) + 2;
        // Only min(pageCount, cacheSize) views are inflated. For example, an offscreen limit of 1
        // gives a cacheSize of 4, so 10 pages use 4 views and 2 pages use 2. cacheSize is fixed
        // from the limit at construction.
        if (pageCount < cacheSize) {
            for (int i = 0; i < pageCount; i++) {
                pageViews.add(LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.layout_project_item, null));
            }
        } else {
            for (int j = 0; j < cacheSize; j++) {
                pageViews.add(LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.layout_project_item, null));
            }
        }
    }

    /**
     * After the project list changed: recounts the pages, inflates the page views that the new
     * count needs and rebinds every page.
     */
    public void refresh() {
        pageCount = this.activity.getPageCount();
        // Only grows the list. If the page count drops, the surplus views stay, and positions
        // below the new count never map to them.
        while (pageViews.size() < Math.min(pageCount, cacheSize)) {
            pageViews.add(LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.layout_project_item, null));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.activity.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    /**
     * Maps a position to its shared view; for example, position 5 with a cacheSize of 4 gives view
     * 1. A slot outside the list is logged and null is returned.
     */
    public ViewGroup getPageView(int position) {
        ViewGroup viewGroup;
        int realPosition = position % this.cacheSize;
        if (realPosition >= this.pageViews.size() || realPosition < 0) {
            AppLog.error("ProjectActivity", " ProjectPagerAdapter getView error ");
            viewGroup = null;
        } else {
            viewGroup = (ViewGroup) this.pageViews.get(realPosition);
        }
        return viewGroup;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int realPosition = position % this.cacheSize;
        if (this.pageViews.size() <= realPosition || realPosition < 0) {
            AppLog.error("ProjectActivity", " ProjectPagerAdapter destroyItem error ");
            return;
        }
        View view = this.pageViews.get(realPosition);
        // Resetting the three slots to the default image before removal means a view reused for
        // another position does not keep old thumbnails until it is bound again.
        ProjectInfoView layout1 = (ProjectInfoView) view.findViewById(R.id.project_image_1);
        ProjectInfoView layout2 = (ProjectInfoView) view.findViewById(R.id.project_image_2);
        ProjectInfoView layout3 = (ProjectInfoView) view.findViewById(R.id.project_image_3);
        layout1.setImageResource(R.mipmap.main_clip_img_default);
        layout2.setImageResource(R.mipmap.main_clip_img_default);
        layout3.setImageResource(R.mipmap.main_clip_img_default);
        container.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning PagerAdapter.POSITION_NONE marks every page as changed, so
        // notifyDataSetChanged in refresh destroys and re-instantiates all pages.
        return -2;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        int realPosition = position % this.cacheSize;
        View view;
        if (this.pageViews.size() <= realPosition || realPosition < 0) {
            AppLog.error("ProjectActivity", " ProjectPagerAdapter instantiateItem error ");
            view = null;
        } else {
            view = this.pageViews.get(realPosition);
            ProjectInfoView layout1 = (ProjectInfoView) view.findViewById(R.id.project_image_1);
            ProjectInfoView layout2 = (ProjectInfoView) view.findViewById(R.id.project_image_2);
            ProjectInfoView layout3 = (ProjectInfoView) view.findViewById(R.id.project_image_3);
            List projects;
            // Takes pageSize projects for this page, and the last page takes what remains. For
            // example, with a pageSize of 3 and 7 projects, page 1 gets indices 3 to 5 and page 2
            // gets only index 6.
            if (this.activity.projects.size() > (1 + position) * this.activity.pageSize) {
                projects = this.activity.projects.subList(this.activity.pageSize * position, this.activity.pageSize * (1 + position));
            } else {
                projects = this.activity.projects.subList(this.activity.pageSize * position, this.activity.projects.size());
            }
            // Each slot gets its index within the slice and the page position; on the last page
            // the slice can hold fewer than three projects.
            this.activity.bindProjectItem(layout1, projects, 0, position);
            this.activity.bindProjectItem(layout2, projects, 1, position);
            this.activity.bindProjectItem(layout3, projects, 2, position);
            layout1.setOnClickTypeListener(this.activity);
            layout2.setOnClickTypeListener(this.activity);
            layout3.setOnClickTypeListener(this.activity);
            // Because views are shared, this view may still be attached from an earlier position.
            // Adding it again would fail, since a view can have only one parent.
            if (((ViewGroup) container).indexOfChild(view) < 0) {
                ((ViewGroup) container).addView(view);
            }
            // The tag records which position the shared view currently shows.
            view.setTag(Integer.valueOf(position));
        }
        return view;
    }
}

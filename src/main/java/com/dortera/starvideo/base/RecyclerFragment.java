/*
 * Fragment that shows a list of TimelineItem entries through a ButtonAdapter inside a RecyclerView
 * with a linear layout, horizontal unless setOrientation says otherwise. The host activity must
 * implement FragmentInteractionListener. This is checked in onAttach, and the reference is dropped
 * in onDetach. initViews creates the layout manager and the adapter, and addItems and
 * updateListData then fill that adapter. refreshItem posts its change through a Handler that is
 * created in the constructor.
 */
package com.dortera.starvideo.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.TimelineItem;
import com.cydalin.filmorago.view.adapter.ButtonAdapter;
import com.cydalin.utils.log.AppLog;

import java.util.List;

public class RecyclerFragment extends BaseFragment{
    public final String tag = "fragment";
    /**
     * Filled from the "param1" and "param2" arguments, and not read anywhere else in this class.
     */
    private String firstArg;
    private String secondArg;
    protected RecyclerView recyclerView;

    protected FragmentInteractionListener listener;
    private boolean ready;

    protected ButtonAdapter adapter;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, and refreshItem
     * posts its work there.
     */
    private Handler handler;
    private int orientation;

    public RecyclerFragment() {
        ready = false;
        handler = new Handler();
        orientation = RecyclerView.HORIZONTAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment machinery, so container only supplies the
        // layout params.
        View view = inflater.inflate(R.layout.fragment_fragment_bar_bottom, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            this.listener = (FragmentInteractionListener) activity;
        } else {
            // Fails as soon as the fragment is attached, instead of later at the first listener
            // call.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it has left.
        this.listener = null;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        // With no item animator, notifyItemChanged redraws a row in place without a change
        // animation.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        // orientation is read only here, so setOrientation must be called before initViews to have
        // any effect.
        layoutManager.setOrientation(this.orientation);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is built each time initViews runs, so items given to the previous adapter
        // are not carried over.
        adapter = new ButtonAdapter(activity);
        // Promises that adapter changes never alter the RecyclerView's own size, which lets it
        // skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onReleaseData() {
    }

    public void addItems(List<TimelineItem> items) {
        // Requires initViews to have run, since the adapter is created only there.
        this.adapter.setList(items);
    }

    public void updateListData(List<TimelineItem> items) {
        AppLog.info("base", "updateListData 1 aaa  thread id=" +Thread.currentThread());
        // Does nothing before initViews. Otherwise the list is cleared, refilled, and then redrawn
        // in full.
        if (this.adapter != null) {
            this.adapter.clearList();
            this.adapter.setList(items);
            this.adapter.notifyDataSetChanged();
        }
    }

    // Refreshes a single adapter item on the main thread.
    public void refreshItem(final int position) {
        // The adapter is checked when the runnable runs, not when it is posted, because it may
        // change in between.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (RecyclerFragment.this.adapter != null) {
                    RecyclerFragment.this.adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /** The view of the list item at index, or null while it isn't laid out. */
    public View getItemView(int index) {
        // index is an adapter position, not a child index of the RecyclerView.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        return holder != null ? holder.itemView : null;
    }

    public RenderService getRenderService() {
        // Returns the shared RenderService instance; the fragment keeps no reference of its own to
        // it.
        return RenderService.getInstance();
    }
}

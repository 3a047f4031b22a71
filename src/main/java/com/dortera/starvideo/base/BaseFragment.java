/*
 * Platform Fragment base that keeps the host from onAttach and calls its hooks around the lifetime
 * of the view.
 */
package com.dortera.starvideo.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the platform fragments: once the view exists it runs initViews and onLoadData, and
 * onReleaseData when the view goes.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set at attach, so it is there before any hook runs.
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        onLoadData();
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while findView can still reach the views.
        onReleaseData();
        super.onDestroyView();
    }

    protected View findView(int id) {
        // getView is null outside the view's lifetime, so call this only from initViews through
        // onReleaseData.
        return getView().findViewById(id);
    }

    protected void initViews() {
    }

    protected void onLoadData() {
    }

    protected void onReleaseData() {
    }
}

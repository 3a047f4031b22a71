/*
 * Support Fragment base that keeps the host in three aliases from onAttach. It calls subclass
 * hooks once the view is made, and before the pause and stop callbacks.
 */
package com.dortera.starvideo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the support fragments that the pagers show: once the view exists it runs initViews,
 * bindItemClick and loadData; onFragmentPause and onFragmentStop follow the fragment's pause and
 * stop. The host is held as activity, context and hostActivity, the names the fragments use.
 */
public class BaseFragment2 extends Fragment {
    protected Activity activity;
    public Context context;
    protected Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // After super.onAttach, getActivity returns the host, so all three fields point at the
        // same object.
        this.activity = getActivity();
        this.hostActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindItemClick();
        loadData();
    }

    @Override
    public void onPause() {
        // The hooks run before the superclass handles pause and stop.
        onFragmentPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        onFragmentStop();
        super.onStop();
    }

    protected View findView(int id) {
        // getView is null before the view exists and after it is destroyed, so this throws at
        // those times.
        return getView().findViewById(id);
    }

    protected void initViews() {
    }

    protected void bindItemClick() {
    }

    protected void loadData() {
    }

    /**
     * Starts loading the fragment's items again, as when its screen comes back.
     */
    public void startLoading() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentStop() {
    }
}

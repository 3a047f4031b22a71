/*
 * Does what BaseActivity does for FragmentActivity screens: it registers with ActivityNavigator,
 * sets no fullscreen flags and runs three hooks.
 */
package com.dortera.starvideo.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the screens that page support fragments. onCreate runs initViews, initData and
 * bindListeners.
 */
public abstract class BaseActivity2 extends FragmentActivity {
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNavigator.register(this);
        // Set before the hooks, so they can use it to add fragments.
        fragmentManager = getSupportFragmentManager();
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the platform teardown, as in BaseActivity.
        ActivityNavigator.unregister(this);
        super.onDestroy();
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void bindListeners() {
    }
}

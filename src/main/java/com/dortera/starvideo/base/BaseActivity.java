/*
 * Registers the screen with ActivityNavigator for its lifetime, sets immersive mode if enabled,
 * and runs empty setup hooks that subclasses override.
 */
package com.dortera.starvideo.base;

import android.app.Activity;
import android.os.Bundle;

import com.cydalin.utils.device.ScreenUtils;

/**
 * Base of the app's screens. onCreate runs the hooks in this order: initViews, onPrepare,
 * readIntentData, initData, bindListeners, startLoading.
 */
public abstract class BaseActivity extends Activity {
    /**
     * The default setup hides the system bars; a screen that must resize with the keyboard turns
     * it off before super.onCreate.
     */
    protected boolean useDefaultSetup = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the hooks run, so navigation from inside them already sees this
        // screen.
        ActivityNavigator.register(this);
        if (useDefaultSetup) {
            ScreenUtils.setFullscreen(this);
        }
        initViews();
        onPrepare();
        readIntentData();
        initData();
        bindListeners();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so finishActivity and navigateTo no longer reach
        // this screen while it is being destroyed.
        ActivityNavigator.unregister(this);
        super.onDestroy();
    }

    protected void initViews() {
    }

    protected void onPrepare() {
    }

    protected void readIntentData() {
    }

    protected void initData() {
    }

    protected void bindListeners() {
    }

    protected void startLoading() {
    }
}

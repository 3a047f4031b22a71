/*
 * Shows a message as a full-width TextView banner added straight to the activity's WindowManager
 * near the top, then removes it after a set time. makeText or makeTextRes builds an instance. show
 * adds the view and posts a hide runnable on a Handler, and hide or that runnable removes the
 * view. A static flag shared by every instance lets only one banner show at a time.
 */
package com.cydalin.filmorago.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.utils.device.ScreenUtils;

public class WindowToast {
    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View view;
    /**
     * Package-visible so WindowToastHideRunnable can clear it too.
     */
    static boolean showing = false;
    private String message = "";
    private int duration = 0;
    private int animationRes = R.style.ToastAnimation;
    private Handler handler;
    private final Runnable hideRunnable = new WindowToastHideRunnable(this);

    /**
     * With a null activity, windowManager and params stay null and show does nothing.
     */
    private WindowToast(Activity activity) {
        this.activity = activity;
        if(this.activity != null) {
            this.windowManager = (WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE);
            this.initParams();
        }
    }

    private void initParams() {
        this.params = new WindowManager.LayoutParams();
        this.params.flags = 134218904;
        this.params.alpha = 1.0F;
        this.params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.format = PixelFormat.TRANSLUCENT;
        this.params.gravity = Gravity.TOP;
        this.params.packageName = this.activity.getPackageName();
        this.params.windowAnimations = this.animationRes;
        // Default offset of 4 dp below the top edge, converted to pixels for the activity's screen
        // density.
        this.params.y = ScreenUtils.dpToPx(this.activity, 4);
    }

    /**
     * Applies on the next show, since the params are given to addView only there.
     */
    public void setYOffset(int dp) {
        this.params.y = ScreenUtils.dpToPx(this.activity, dp);
    }

    /**
     * The message is read only here, and the view is cached on the first show, so calling
     * setMessage after that does not change the text.
     */
    private View createView() {
        TextView text = new TextView(this.activity);
        text.setText(this.message);
        text.setMinLines(2);
        text.setGravity(Gravity.CENTER);
        text.setFocusable(false);
        text.setClickable(false);
        text.setFocusableInTouchMode(false);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(this.activity.getResources().getColor(R.color.commom_maincolor_red));
        return text;
    }

    public void show() {
        // Skipped if any toast is already showing or the activity is finishing. showing is reset
        // when this toast's view is removed by hide() or the hide runnable.
        if(!showing && this.activity != null && !this.activity.isFinishing()) {
            showing = true;
            if(this.view == null) {
                this.view = this.createView();
            }

            this.windowManager.addView(this.view, this.params);
            if(this.handler == null) {
                // Binds to the looper of the thread that first calls show, so that thread needs a
                // Looper.
                this.handler = new Handler();
            }

            // Duration is in milliseconds; with the default of 0, the hide runs as soon as the
            // handler's queue gets to it.
            this.handler.postDelayed(this.hideRunnable, (long)this.duration);
        }

    }

    public void hide() {
        // A non-null parent means the view is attached, so hide before show, or a second hide,
        // does nothing.
        if(this.view != null && this.view.getParent() != null) {
            this.windowManager.removeView(this.view);
            this.handler.removeCallbacks(this.hideRunnable);
            showing = false;
        }

    }

    public static WindowToast makeText(Activity activity, String message, int duration) {
        WindowToast toast = new WindowToast(activity);
        toast.setDuration(duration);
        toast.setMessage(message);
        return toast;
    }

    /**
     * Returns null for a null activity, while makeText still builds an instance that cannot show.
     */
    public static WindowToast makeTextRes(Activity activity, int resId, int duration) {
        WindowToast toast = null;
        if(null != activity) {
            toast = new WindowToast(activity);
            toast.setDuration(duration);
            String message = activity.getString(resId);
            toast.setMessage(message);
        }

        return toast;
    }

    /**
     * Returns this so calls can be chained after makeText.
     */
    public WindowToast setMessage(String message) {
        this.message = message;
        return this;
    }

    public WindowToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }
}

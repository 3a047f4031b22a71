/*
 * Stateless Android helpers: dp-to-pixel rounding, usable and real sizes of the default display,
 * immersive system-bar flags, the app's own version with fallbacks when the package lookup fails,
 * and intents that start a URI viewer or the camera.
 */
package com.cydalin.utils.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes, system bars, the app's version and the intents that leave the app.
 */
public class ScreenUtils {

    /** Request code of the camera capture; AlbumDeviceActivity ignores its result. */
    public static final int REQUEST_CAPTURE = 4104;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.625 gives
     * 26.25 + 0.5, which casts to 26.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The usable screen size in pixels, without the navigation bar.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        // getSize leaves out system decoration such as a navigation bar, unlike the getRealSize
        // call used for the navigation bar width.
        getDisplay(context).getSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    /**
     * The width the navigation bar takes when it sits at the side, 0 when it doesn't.
     */
    public static int getNavigationBarWidth(Activity activity) {
        Point real = new Point();
        getDisplay(activity).getRealSize(real);
        // Only widths are compared, so a bar at the bottom of the screen gives 0: a real width of
        // 2340 and a usable width of 2214 give 126.
        return real.x - getScreenWidth(activity);
    }

    /**
     * Hides the status and navigation bars until the user swipes them in.
     */
    public static void setFullscreen(View view) {
        if (view != null) {
            // IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing these
            // flags, and LAYOUT_STABLE keeps the layout from resizing as the bars come and go.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public static void setFullscreen(Activity activity) {
        setFullscreen(activity.getWindow().getDecorView());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details; any failure of the lookup gives null,
            // which the two version getters turn into "" and 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that isn't an activity start the viewer; with no app that
        // handles the URI, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchImageCapture(Activity activity) {
        // Both capture launchers use the same request code, so a result can't tell a photo from a
        // video by its code alone.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    public static void launchVideoCapture(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE);
    }

    /**
     * Decoding threads for the device: 40, 30 or 20 by its number of cores.
     */
    public static int getRecommendedThreads() {
        int cores = Runtime.getRuntime().availableProcessors();
        // Eight or more cores give 40, four to seven give 30, and fewer give 20.
        return cores >= 8 ? 40 : cores >= 4 ? 30 : 20;
    }

    /**
     * Suffix of the native library variant to load; the plain variant has none.
     */
    public static String getNeonSuffix() {
        return "";
    }
}

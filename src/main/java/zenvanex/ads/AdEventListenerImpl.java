/*
 * Receives StartApp load results for one AppFlags ad. A failure reports the SDK error message and
 * increments the counter. A success reports the load and shows the ad through the supplied display
 * listener. It then records the ad id and puts an overlay on the activity, built from the ad's
 * icon, link, title and text.
 */
package zenvanex.ads;

import android.app.Activity;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

// 加载失败时通知 onError；收到广告时通知 onLoaded、展示广告、记录并显示浮层
class AdEventListenerImpl implements AdEventListener {

    final AppFlags ad;
    private final Activity activity;
    /**
     * Handed to showAd, so display events for this ad reach it.
     */
    private final AdDisplayListener displayListener;

    AdEventListenerImpl(AppFlags ad,
        AdDisplayListener displayListener,
        Activity activity) {
        this.ad             = ad;
        this.displayListener = displayListener;
        this.activity       = activity;
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        boolean g = AppFlags.guard;
        if (!g) {
            if (AppFlags.getListener() != null) {
                AppFlags.getListener().onError(AppFlags.getAdName(this.ad), ad.getErrorMessage());
            }
        } else {
            AppFlags.getListener().onError(AppFlags.getAdName(this.ad), ad.getErrorMessage());
        }

        this.ad.counter.increment();
    }

    @Override
    public void onReceiveAd(Ad ad) {
        boolean g = AppFlags.guard;
        if (!g) {
            if (AppFlags.getListener() != null) {
                AppFlags.getListener().onLoaded(AppFlags.getAdName(this.ad));
            }
        } else {
            AppFlags.getListener().onLoaded(AppFlags.getAdName(this.ad));
        }

        this.ad.startAppAd.showAd(this.displayListener);

        // Tracking uses the same ad id that labels the overlay below.
        this.ad.counter.track(AppFlags.getAdId(this.ad));
        OverlayHelper.showOverlay(this.activity,
            this.ad.overlayIcon,
            this.ad.overlayLink,
            AppFlags.getTitle(this.ad),
            this.ad.overlayText,
            AppFlags.getAdId(this.ad));

        // g was read before the callbacks ran, so this flips AppFlags.guard relative to its value
        // on entry, and only when AdCounter.flag is nonzero.
        if (AdCounter.flag != 0) {
            AppFlags.guard = !g;
        }
    }
}

/*
 * Reacts to StartApp display events for one AppFlags ad; only clicks and hides do work, and both
 * increment its counter and remove overlays.
 */
package zenvanex.ads;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

// 点击或隐藏广告时更新计数并移除浮层；隐藏时还通知 AdsListener
class AdDisplayListener2 implements AdDisplayListener {

    final AppFlags ad;

    AdDisplayListener2(AppFlags ad) {
        this.ad = ad;
    }

    @Override
    public void adClicked(Ad ad) {
        this.ad.counter.increment();
        OverlayHelper.removeOverlays();
    }

    @Override
    public void adDisplayed(Ad ad) {
    }

    @Override
    public void adHidden(Ad ad) {
        // Both branches report the dismissal under the ad's name, but only the branch taken when
        // AppFlags.guard is false first checks that a listener exists.
        boolean g = AppFlags.guard;
        if (!g) {
            if (AppFlags.getListener() != null) {
                AppFlags.getListener().onDismissed(AppFlags.getAdName(this.ad));
            }
        } else {
            AppFlags.getListener().onDismissed(AppFlags.getAdName(this.ad));
        }

        this.ad.counter.increment();
        OverlayHelper.removeOverlays();
    }

    @Override
    public void adNotDisplayed(Ad ad) {
    }
}

/*
 * StartApp load listener that calls showAd on the wrapped StartAppAd the moment an ad arrives;
 * failed loads are ignored.
 */
package zenvanex.ads;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

// 收到广告后立即 showAd()
class StartAppShowListener implements AdEventListener {

    private final StartAppAd ad;

    StartAppShowListener(StartAppAd ad) {
        this.ad = ad;
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        this.ad.showAd();
    }
}

/*
 * Facebook interstitial listener that shows the wrapped ad as soon as it finishes loading; clicks,
 * errors, display and dismissal are ignored.
 */
package zenvanex.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

// onAdLoaded 中 show()，其余回调为空
class InterstitialShowListener implements InterstitialAdListener {

    /**
     * The ad to show; the Ad passed into each callback is a separate argument and is not used.
     */
    private final InterstitialAd ad;

    InterstitialShowListener(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        this.ad.show();
    }

    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }
}

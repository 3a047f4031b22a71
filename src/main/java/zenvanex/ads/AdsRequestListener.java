/*
 * Callback for a config request. Success loads ads for the stored placement into the stored
 * activity via AdConfig.loadAds and ignores the returned value. Failure reports TITLE to the app's
 * AdsListener with an empty placement.
 */
package zenvanex.ads;

import android.app.Activity;

// 请求成功后加载广告，失败时通知 AdsListener
class AdsRequestListener implements RequestListener {

    /**
     * Built once by XORing each char with one of seven keys picked by index mod 7.
     */
    private static final String TITLE;

    private final String message;
    private final Activity   activity;

    // 解码混淆的字符串常量
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: mask = 109; break;
                case 1: mask = 85; break;
                case 2: mask = 47; break;
                case 3: mask = 66; break;
                case 4: mask = 53; break;
                case 5: mask = 95; break;
                default: mask = 7; break;
            }
            chars[index] = (char) (mask ^ chars[index]);
        }
        TITLE = new String(chars).intern();
    }

    AdsRequestListener(String message, Activity activity) {
        this.message  = message;
        this.activity = activity;
    }

    @Override
    public void onError(String error) {
        // The incoming error text is dropped; when AppFlags.guard is true the listener is used
        // without a null check.
        boolean guard = AppFlags.guard;
        AdsListener l = AdConfig.getAdsListener();
        if (!guard) {
            if (l == null) return;
            l = AdConfig.getAdsListener();
        }
        l.onError("", TITLE);
    }

    @Override
    public void onSuccess(String value) {
        AdConfig.loadAds(this.message, this.activity);
    }
}

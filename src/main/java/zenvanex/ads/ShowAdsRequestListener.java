/*
 * Request callback whose success calls AdConfig.loadAndShowAds for the stored placement and
 * activity and ignores the returned value. Failure reports TITLE with an empty placement to the
 * app's AdsListener.
 */
package zenvanex.ads;

import android.app.Activity;

// 请求成功后加载并展示广告，失败时通知 AdsListener
class ShowAdsRequestListener implements RequestListener {

    /**
     * Derived once by XORing each char with a key cycling through seven values by index; for
     * example, index 8 uses 48.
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
                case 0: mask = 21; break;
                case 1: mask = 48; break;
                case 2: mask = 47; break;
                case 3: mask = 20; break;
                case 4: mask = 56; break;
                case 5: mask = 94; break;
                default: mask = 35; break;
            }
            chars[index] = (char) (mask ^ chars[index]);
        }
        TITLE = new String(chars).intern();
    }

    ShowAdsRequestListener(String message, Activity activity) {
        this.message  = message;
        this.activity = activity;
    }

    @Override
    public void onError(String error) {
        // The received error text is discarded in favour of TITLE; with AppFlags.guard true the
        // listener is called without checking for null.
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
        AdConfig.loadAndShowAds(this.message, this.activity);
    }
}

/*
 * Wraps the app's AdsListener from AdConfig. Loaded and dismissed events are forwarded unchanged.
 * An error on a placement other than the one in messages[1] triggers AdConfig.loadAds for that
 * placement when fallback is enabled, marks fallbackLoaded and prints messages[0].
 */
package zenvanex.ads;

import android.app.Activity;

// 转发广告回调；出错时在允许的情况下改为加载备用广告
class AdsListenerDelegate implements AdsListener {

    private static final String[] messages;

    private final Activity activity;

    // 解码混淆的字符串常量：按长度前缀分块
    static {
        // Two strings are read from the data: the first chunk is 39 chars, and each later chunk's
        // length is the char that follows the previous chunk; decoded holds only two entries.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int chunkLength = 39;
        int start = 0;
        while (true) {
            char[] chars = data.substring(start, start + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: mask = 77; break;
                    case 1: mask = 52; break;
                    case 2: mask = 118; break;
                    case 3: mask = 122; break;
                    case 4: mask = 85; break;
                    case 5: mask = 123; break;
                    default: mask = 39; break;
                }
                chars[index] = (char) (mask ^ chars[index]);
            }
            decoded[count++] = new String(chars).intern();
            int next = start + chunkLength;
            if (next >= data.length()) {
                break;
            }
            chunkLength = data.charAt(next);
            start = next + 1;
        }
        messages = decoded;
    }

    AdsListenerDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String placement, String error) {
        boolean guard = AppFlags.guard;
        // placement must be non-null because equalsIgnoreCase is called on it.
        boolean matches = placement.equalsIgnoreCase(messages[1]);
        // With guard set, nothing is reloaded or forwarded; fallbackLoaded just records whether
        // the failing placement was the one in messages[1].
        if (guard) {
            AdConfig.fallbackLoaded = matches;
            System.out.println(messages[0]);
            return;
        }
        // An error from that placement itself is not retried, so a failing fallback cannot start
        // another loadAds round.
        if (!matches && AdConfig.fallbackEnabled) {
            AdConfig.loadAds(messages[1], activity);
            AdConfig.fallbackLoaded = true;
            System.out.println(messages[0]);
            return;
        }
        AdsListener l = AdConfig.getAdsListener();
        if (l == null) return;
        l = AdConfig.getAdsListener();
        l.onError(placement, error);
    }

    @Override
    public void onDismissed(String placement) {
        if (AdConfig.getAdsListener() != null) {
            AdConfig.getAdsListener().onDismissed(placement);
        }
    }

    @Override
    public void onLoaded(String placement) {
        if (AdConfig.getAdsListener() != null) {
            AdConfig.getAdsListener().onLoaded(placement);
        }
    }
}

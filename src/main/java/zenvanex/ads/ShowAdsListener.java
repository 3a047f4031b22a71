/*
 * AdsListener that reloads and shows on failure. When fallback is enabled, an error on a placement
 * other than the one in messages[1] prints messages[0] and calls AdConfig.loadAndShowAds for that
 * placement. Other errors, and all loads and dismissals, go to the app's listener from AdConfig.
 */
package zenvanex.ads;

import android.app.Activity;

// 转发广告回调；出错时在允许的情况下改为加载并展示备用广告
class ShowAdsListener implements AdsListener {

    private static final String[] messages;

    private final Activity activity;

    // 解码混淆的字符串常量：按长度前缀分块
    static {
        // The first chunk is 46 chars; each later chunk's length is the char after the previous
        // chunk, and decoding stops once the data is used up.
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int chunkLength = 46;
        int start = 0;
        while (true) {
            char[] chars = data.substring(start, start + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: mask = 110; break;
                    case 1: mask = 64; break;
                    case 2: mask = 93; break;
                    case 3: mask = 26; break;
                    case 4: mask = 11; break;
                    case 5: mask = 75; break;
                    default: mask = 31; break;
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

    ShowAdsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String placement, String error) {
        boolean guard = AppFlags.guard;
        // placement is dereferenced here, so it must be non-null.
        boolean fallback = placement.equalsIgnoreCase(messages[1]);
        // When guard is false the test inverts: fall back only for a different placement and only
        // if AdConfig.fallbackEnabled, so the fallback placement's own failure is forwarded rather
        // than retried. When guard is true, a match on that placement triggers the reload.
        if (!guard) {
            fallback = !fallback && AdConfig.fallbackEnabled;
        }
        if (fallback) {
            System.out.println(messages[0]);
            AdConfig.loadAndShowAds(messages[1], activity);
            return;
        }
        AdsListener l = AdConfig.getAdsListener();
        if (!guard) {
            if (l == null) return;
            l = AdConfig.getAdsListener();
        }
        l.onError(placement, error);
    }

    @Override
    public void onLoaded(String placement) {
        boolean guard = AppFlags.guard;
        AdsListener l = AdConfig.getAdsListener();
        if (!guard) {
            if (l == null) return;
            l = AdConfig.getAdsListener();
        }
        l.onLoaded(placement);
    }

    @Override
    public void onDismissed(String placement) {
        if (AdConfig.getAdsListener() != null) {
            AdConfig.getAdsListener().onDismissed(placement);
        }
    }
}

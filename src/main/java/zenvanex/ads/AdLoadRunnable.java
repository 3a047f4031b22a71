/*
 * Runnable that routes one ad request to the AppFlags show method matching its type, compared
 * case-insensitively, and passes the stored value and activity along.
 */
package zenvanex.ads;

import android.app.Activity;

// 根据 type 分发到 showInterstitial/showBanner/showVideo/showOffer
class AdLoadRunnable implements Runnable {

    /**
     * Built once in the static block below and used as the type name for offers.
     */
    private static final String TITLE;

    final AppFlags ad;
    private final Activity activity;
    private final String type;
    private final String value;

    // 解码混淆的字符串常量
    static {
        char[] chars = "".toCharArray();
        // Each char is XORed with one of seven keys chosen by index mod 7, so index 9 uses key 17
        // and index 7 wraps back to key 3.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: mask = 3; break;
                case 1: mask = 41; break;
                case 2: mask = 17; break;
                case 3: mask = 17; break;
                case 4: mask = 125; break;
                case 5: mask = 105; break;
                default: mask = 38; break;
            }
            chars[index] = (char) (mask ^ chars[index]);
        }
        TITLE = new String(chars).intern();
    }

    AdLoadRunnable(AppFlags ad, String type, String value, Activity activity) {
        this.ad       = ad;
        this.type     = type;
        this.value    = value;
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean g = AppFlags.guard;
        // Computed before the guard test; when AppFlags.guard is true the chain below is skipped,
        // and this interstitial match alone decides whether showOffer runs.
        boolean matches = this.type.equalsIgnoreCase(StringTable.get(StringTable.TYPE_INTERSTITIAL));
        if (!g) {
            if (matches) {
                AppFlags.showInterstitial(this.ad, this.value, this.activity);
                return;
            }
            if (this.type.equalsIgnoreCase(StringTable.get(StringTable.TYPE_BANNER))) {
                AppFlags.showBanner(this.ad, this.value, this.activity);
                return;
            }
            if (this.type.equalsIgnoreCase(StringTable.get(StringTable.TYPE_VIDEO))) {
                AppFlags.showVideo(this.ad, this.value, this.activity);
                return;
            }
            // Reached only when no earlier type matched, so matches is reused for the offer test.
            matches = this.type.equalsIgnoreCase(TITLE);
        }
        if (matches) {
            AppFlags.showOffer(this.ad, this.value, this.activity);
        }
    }
}

/*
 * Mutable pair of an AppFlags ad and a string label; either field can be replaced through its
 * setter.
 */
package zenvanex.ads;

// 保存一个广告对象及其标签
public class AdHolder {
    private AppFlags ad;
    private String label;

    public AdHolder(AppFlags ad, String label) {
        this.ad = ad;
        this.label = label;
    }

    public AppFlags getAd() {
        return ad;
    }

    public void setAd(AppFlags ad) {
        this.ad = ad;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Handles ad action callbacks for one AppFlags ad: onShow does nothing, while onDismiss clears
 * overlays and then bumps that ad's counter.
 */
package zenvanex.ads;

// 广告关闭时移除浮层并更新计数
class AdCallbackAdapter implements AdActionListener {

    final AppFlags ad;

    AdCallbackAdapter(AppFlags ad) {
        this.ad = ad;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
        OverlayHelper.removeOverlays();
        AdCounter counter = this.ad.counter;
        counter.increment();
    }
}

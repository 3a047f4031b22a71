package zenvanex.ads;

public interface AdsListener {
    void onLoaded(String str);

    void onError(String str, String str2);

    void onDismissed(String str);
}

/*
 * Reads and clears the settings that ShareHelper.handleAuthResult wrote under the service name
 * chosen by the request code. The stored token is passed to AlbumSource.readMedia to fetch the
 * media list.
 */
package com.cydalin.filmorago.share;

import android.app.Activity;
import android.net.Uri;
import android.webkit.CookieManager;

import com.cydalin.utils.PrefUtils;

import java.util.List;

/**
 * The Instagram account that ShareLoginActivity signed in: its media, read from its photo service
 * with the token that the login stored under the share id given as request code, and its logout.
 */
public class InstagramSession {
    static final String MEDIA_URL = "http://photos.example/instagram/media?access_token=";

    /**
     * Stays 0 until set, and getServiceName(0) is "", so the keys used before that are plain
     * "Token" and "ProfilePicture".
     */
    private int requestCode;

    public InstagramSession(Activity activity) {
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Reads the media over the network, so it runs off the main thread; an error gives an empty list.
     */
    public List<MediaData> getMediaList() {
        String token = PrefUtils.getString(ShareHelper.getServiceName(requestCode) + "Token", "");
        // A missing token is read as "" and sent as an empty parameter.
        return AlbumSource.readMedia(MEDIA_URL + Uri.encode(token));
    }

    /**
     * Forgets the token and the picture, and the sign-in page's cookies, so that the next login asks again.
     */
    public void logout() {
        PrefUtils.putString(ShareHelper.getServiceName(requestCode) + "Token", "");
        PrefUtils.putString(ShareHelper.getServiceName(requestCode) + "ProfilePicture", "");
        // The WebView cookie store is shared across the app, so the cookies of every site are
        // removed, not only this service's.
        CookieManager.getInstance().removeAllCookies(null);
    }
}

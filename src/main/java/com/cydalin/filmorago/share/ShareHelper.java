package com.cydalin.filmorago.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cydalin.utils.PrefUtils;
import com.dortera.starvideo.small.download.HttpDownloader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Moves a file to or from a URL over HTTP for the file service: an upload is one POST of the
 * file's bytes, a download one GET into the file.
 *
 * It also signs in to a share service, chosen by its share id: its sign-in page ends at the
 * redirect URL with an access token and its lifetime in seconds, and the account's name and
 * picture are then read with that token. All is kept in the settings under the service's name:
 * (name)Token, (name)TokenExpires (milliseconds), (name)Name and (name)ProfilePicture.
 */
public class ShareHelper {
    static final String SIGN_IN_URL = "http://login.example/";

    private int taskId = -1;
    private int shareId;

    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The name under which a share service keeps its settings; "" for an id without a sign-in.
     */
    public static String getServiceName(int shareId) {
        switch (shareId) {
            case 1945:
                return "facebook";
            case 1948:
                return "instagram";
            case 1949:
                return "vimeo";
            case 1951:
                return "tumblr";
            default:
                return "";
        }
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public int getShareId() {
        return shareId;
    }

    /** The package of the app that shares for the share id; null for one without an app. */
    private String getSharePackage() {
        switch (shareId) {
            case 1945:
                return "com.facebook.katana";
            case 1946:
                return "com.google.android.youtube";
            case 1947:
                return "com.whatsapp";
            case 1948:
                return "com.instagram.android";
            case 1951:
                return "com.tumblr";
            default:
                return null;
        }
    }

    public boolean isAppInstalled() {
        String pkg = getSharePackage();
        if (pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Sends the video to the share id's app. */
    public void share(String path) {
        Intent intent = videoIntent(path, "video/mp4");
        intent.setPackage(getSharePackage());
        context.startActivity(intent);
    }

    /** Lets the user pick any app that takes the video. */
    public void shareMore(String path) {
        context.startActivity(Intent.createChooser(videoIntent(path, "video/mp4"), null));
    }

    /** Attaches the video to an e-mail. */
    public void shareByEmail(String path) {
        context.startActivity(Intent.createChooser(videoIntent(path, "message/rfc822"), null));
    }

    private Intent videoIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public String getLoginUrl() {
        return SIGN_IN_URL + getServiceName(shareId) + "/authorize?redirect_uri=" + Uri.encode(getRedirectUrl());
    }

    public String getRedirectUrl() {
        return SIGN_IN_URL + getServiceName(shareId) + "/done";
    }

    /**
     * Keeps the token of a redirect's parameters with the account it opens; false when the redirect
     * has no token or the account can't be read. It reads over the network, so it runs off the main
     * thread.
     */
    public boolean handleAuthResult(Map<String, String> result) {
        String name = getServiceName(shareId);
        String token = result.get("access_token");
        if (token == null || "".equals(token)) {
            return false;
        }
        try {
            JSONObject account = new JSONObject(new HttpDownloader().fetchText(SIGN_IN_URL + name + "/me?access_token=" + Uri.encode(token), null));
            PrefUtils.putString(name + "Token", token);
            PrefUtils.putLong(name + "TokenExpires", System.currentTimeMillis() + 1000L * Long.parseLong(result.get("expires_in")));
            PrefUtils.putString(name + "Name", account.getString("name"));
            PrefUtils.putString(name + "ProfilePicture", account.optString("picture"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void upload(String uri, String path, UploadListener listener) {
        File file = new File(path);
        try {
            listener.onTotalSize(file.length());
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "video/mp4");
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    listener.onReadProgress(n);
                    out.write(buffer, 0, n);
                    sent += n;
                    listener.onProgress(sent);
                }
            } finally {
                in.close();
                out.close();
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            listener.onFinished(code / 100 == 2);
        } catch (IOException e) {
            listener.onError();
        }
    }

    public void download(String uri, String path, DownloadListener listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            listener.onTotalSize(connection.getContentLength());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[64 * 1024];
                long received = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    listener.onWriteProgress(n);
                    received += n;
                    listener.onProgress(received);
                }
            } finally {
                in.close();
                out.close();
            }
            connection.disconnect();
            listener.onFinished(true);
        } catch (IOException e) {
            listener.onError();
        }
    }
}

/*
 * Answers sign-in, album and upload calls from one local account folder instead of the real
 * services, keeping the tokens it gives out in a map for the whole process.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in, photo and video upload services of the local stand-in server (see LocalServer) for
 * the album screen's web tabs and the share screen, not those services: one stand-in account
 * (data/photos.example/account.properties) whose albums are the folders of
 * data/photos.example/albums/ and whose media are the image and video files in them, which the
 * same host serves.
 * - login.example/(service)/authorize?redirect_uri=R redirects to R#access_token=T&expires_in=3600,
 *   T a new token for that service;
 * - login.example/(service)/me?access_token=T: the account's {name, picture};
 * - photos.example/facebook/albums?access_token=T: {"albums": [{id, name, count, cover}]}, and with
 *   "/(id)" added the album's {"media": [{type, url, name}]};
 * - photos.example/google/(user)/albums: the same as the user's public albums, with no token;
 * - photos.example/instagram/media?access_token=T: the media of every album;
 * - upload.example/(service)/videos?access_token=T, a POST of a video's bytes: {"id", "size"}, the
 *   size being the bytes received.
 * A request without a token that this server gave for the service is answered 401.
 */
final class AccountApi {
    static final String HOST = "photos.example";
    /**
     * The lifetime is only reported in the redirect: a token is never checked for age or removed,
     * so it stays valid until the JVM exits.
     */
    private static final int LIFETIME_SECONDS = 3600;
    /** The tokens given out, each with its service. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private AccountApi() {
    }

    static LocalServer.Response authorize(LocalServer.Request request) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, request.match.group(1));
        return LocalServer.Response.redirect(request.param("redirect_uri", "") + "#access_token=" + token + "&expires_in=" + LIFETIME_SECONDS);
    }

    static LocalServer.Response account(LocalServer.Request request) throws Exception {
        if (!signedIn(request, request.match.group(1))) return refused();
        Properties account = LocalServer.properties(new File(folder(), "account.properties"));
        return LocalServer.Response.json(new JSONObject().put("name", account.getProperty("name"))
                .put("picture", "http://" + HOST + "/account.png"));
    }

    static LocalServer.Response albums(LocalServer.Request request) throws Exception {
        String service = request.match.group(1);
        // Public user albums are served without a token; every other album request needs a token
        // given for the same service.
        if (!service.startsWith("google/") && !signedIn(request, service)) return refused();
        File albums = new File(folder(), "albums");
        String[] names = albums.list();
        Arrays.sort(names);
        String id = request.match.group(2);
        if (id != null) {
            return Arrays.asList(names).contains(id) ? mediaList(media(new File(albums, id))) : LocalServer.Response.notFound();
        }
        JSONArray list = new JSONArray();
        for (String name : names) {
            List<File> media = media(new File(albums, name));
            list.put(new JSONObject().put("id", name).put("name", name).put("count", media.size())
                    .put("cover", url(media.get(0))));
        }
        return LocalServer.Response.json(new JSONObject().put("albums", list));
    }

    static LocalServer.Response media(LocalServer.Request request) throws Exception {
        if (!signedIn(request, request.match.group(1))) return refused();
        File albums = new File(folder(), "albums");
        String[] names = albums.list();
        Arrays.sort(names);
        List<File> media = new ArrayList<>();
        for (String name : names) media.addAll(media(new File(albums, name)));
        return mediaList(media);
    }

    /**
     * Nothing is stored: the answer only echoes a fresh id and the number of body bytes received.
     */
    static LocalServer.Response upload(LocalServer.Request request) throws Exception {
        if (!signedIn(request, request.match.group(1))) return refused();
        return LocalServer.Response.json(new JSONObject().put("id", UUID.randomUUID().toString())
                .put("size", request.body.length));
    }

    private static boolean signedIn(LocalServer.Request request, String service) {
        return service.equals(TOKENS.get(request.param("access_token", "")));
    }

    private static LocalServer.Response refused() {
        return new LocalServer.Response(401, "application/json", "{\"error\":\"not signed in\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static File folder() {
        return new File(LocalServer.dataDir(), HOST);
    }

    /** An album's images and videos, by name. */
    private static List<File> media(File album) {
        File[] files = album.listFiles(f -> f.getName().matches(".*\\.(png|jpg|mp4)"));
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static String url(File file) {
        return "http://" + HOST + "/albums/" + file.getParentFile().getName() + "/" + file.getName();
    }

    private static LocalServer.Response mediaList(List<File> media) throws Exception {
        JSONArray list = new JSONArray();
        for (File file : media) {
            list.put(new JSONObject().put("type", file.getName().endsWith(".mp4") ? "video" : "image")
                    .put("url", url(file)).put("name", file.getName()));
        }
        return LocalServer.Response.json(new JSONObject().put("media", list));
    }
}

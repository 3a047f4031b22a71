package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

/**
 * The music list of the local stand-in server (see LocalServer), built from the tracks in
 * data/media.example/music/: each (name).mp3 with its (name).properties (id, singer, name, type,
 * version) and its cover (name).png. The files are served from the same host.
 */
final class MusicApi {
    static final String HOST = "media.example";

    private MusicApi() {
    }

    /** {"musicList": [{type, id, singer, name, picture, download_url, MD5, version}]}, by file name. */
    static LocalServer.Response musicList(LocalServer.Request request) throws Exception {
        File folder = new File(new File(LocalServer.dataDir(), HOST), "music");
        File[] tracks = folder.listFiles(f -> f.getName().endsWith(".mp3"));
        Arrays.sort(tracks);
        JSONArray list = new JSONArray();
        for (File track : tracks) {
            String base = track.getName().substring(0, track.getName().length() - ".mp3".length());
            Properties p = LocalServer.properties(new File(folder, base + ".properties"));
            list.put(new JSONObject()
                    .put("type", p.getProperty("type", "2"))
                    .put("id", p.getProperty("id"))
                    .put("singer", p.getProperty("singer", ""))
                    .put("name", p.getProperty("name", base))
                    .put("picture", "http://" + HOST + "/music/" + base + ".png")
                    .put("download_url", "http://" + HOST + "/music/" + track.getName())
                    .put("MD5", LocalServer.md5(Files.readAllBytes(track.toPath())))
                    .put("version", Integer.parseInt(p.getProperty("version", "1"))));
        }
        return LocalServer.Response.json(new JSONObject().put("musicList", list));
    }
}

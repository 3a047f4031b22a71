package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The store's answers of the local stand-in server (see LocalServer), built from the folder
 * data/api.videomall.example/store/(category)/(id)/ of each item:
 * item.properties (title, descript, detail_descript, type: 1 free, 2 paid, 4 original, else
 * locked; version, inner_version, item_id; "related" names a collection's or a featured entry's
 * items as category/id; a key with ".(lang)" added is taken for that lang), thumb.png (title and
 * unlock picture), detail-(Title).(mp4|jpg|png) (the detail files) and the item's package: a
 * .zip file, or a folder that is sent zipped. The files are served from the same host.
 */
final class StoreApi {
    static final String HOST = "api.videomall.example";
    /** The categories the API knows; currentVersion answers for each, with or without items. */
    static final String[] CATEGORIES = {"featured", "filter", "overlay", "element", "caption", "content", "collection"};

    private StoreApi() {
    }

    /** {"(category)_version": ...}: per category, the sum of its items' inner_version (1 when not set). */
    static LocalServer.Response currentVersion(LocalServer.Request request) throws Exception {
        JSONObject versions = new JSONObject();
        for (String category : CATEGORIES) {
            int sum = 0;
            for (File item : items(category)) sum += Integer.parseInt(load(item).getProperty("inner_version", "1"));
            versions.put(category + "_version", String.valueOf(sum));
        }
        return LocalServer.Response.json(versions);
    }

    /** {"(category)List": [...]}: the items from..to (1-based, by id) of the category. */
    static LocalServer.Response packageList(LocalServer.Request request) throws Exception {
        String category = request.match.group(1);
        String lang = request.param("lang", "en-US");
        List<File> items = items(category);
        int from = Math.max(Integer.parseInt(request.param("from", "1")), 1);
        int to = Math.min(Integer.parseInt(request.param("to", String.valueOf(items.size()))), items.size());
        JSONArray list = new JSONArray();
        for (int i = from - 1; i < to; i++) {
            File item = items.get(i);
            if ("featured".equals(category)) {
                list.put(featured(item, lang));
            } else if ("collection".equals(category)) {
                list.put(collection(item, lang, "related_list"));
            } else {
                list.put(item(item, lang));
            }
        }
        return LocalServer.Response.json(new JSONObject().put(category + "List", list));
    }

    /** {"fileDetailList": [{Title, Filename, detail_url, detail_url_md5}]}: the detail files of (category)TableId. */
    static LocalServer.Response detailList(LocalServer.Request request) throws Exception {
        String category = request.match.group(1);
        String id = request.param(category + "TableId", "").replaceAll("\\D", "");
        File item = new File(storeDir(), category + File.separator + id);
        JSONArray list = new JSONArray();
        for (File file : details(item)) {
            String name = file.getName();
            byte[] bytes = LocalServer.served(HOST, path(file));
            list.put(new JSONObject()
                    .put("Title", name.substring("detail-".length(), name.lastIndexOf('.')))
                    .put("Filename", name)
                    .put("detail_url", url(path(file)))
                    .put("detail_url_md5", LocalServer.md5(bytes)));
        }
        return LocalServer.Response.json(new JSONObject().put("fileDetailList", list));
    }

    private static JSONObject featured(File entry, String lang) throws Exception {
        Properties p = load(entry);
        File target = new File(storeDir(), p.getProperty("related").trim());
        String type = target.getParentFile().getName();
        JSONObject related = "collection".equals(type)
                ? collection(target, lang, "collection_related_list") : item(target, lang);
        return new JSONObject()
                .put("id", entry.getName())
                .put("version", p.getProperty("version", "1"))
                .put("type", type)
                .put("related_list", new JSONArray().put(related));
    }

    /** A collection with its items grouped by category under listName. */
    private static JSONObject collection(File collection, String lang, String listName) throws Exception {
        Properties p = load(collection);
        JSONObject json = head(collection, p, lang).put("version", p.getProperty("version", "1"));
        JSONArray groups = new JSONArray();
        for (String ref : p.getProperty("related", "").trim().split("[,\\s]+")) {
            if (ref.isEmpty()) continue;
            File item = new File(storeDir(), ref);
            String type = item.getParentFile().getName();
            JSONObject group = null;
            for (int g = 0; g < groups.length(); g++) {
                if (type.equals(groups.getJSONObject(g).getString("type"))) group = groups.getJSONObject(g);
            }
            if (group == null) {
                group = new JSONObject().put("type", type).put("list", new JSONArray());
                groups.put(group);
            }
            group.getJSONArray("list").put(item(item, lang));
        }
        return json.put(listName, groups);
    }

    private static JSONObject item(File item, String lang) throws Exception {
        Properties p = load(item);
        JSONObject json = head(item, p, lang);
        String detailPicture = path(new File(item, "thumb.png"));
        for (File d : details(item)) {
            if (!d.getName().endsWith(".mp4")) {
                detailPicture = path(d);
                break;
            }
        }
        json.put("detail_picture", url(detailPicture))
                .put("detail_descript", text(p, "detail_descript", lang))
                .put("version", p.getProperty("version", "1"))
                .put("inner_version", p.getProperty("inner_version", "1"));
        String zip = packagePath(item);
        if (zip != null) {
            json.put("download_url", url(zip)).put("download_url_md5", LocalServer.md5(LocalServer.served(HOST, zip)));
        }
        return json;
    }

    /** The fields that items and collections share. */
    private static JSONObject head(File item, Properties p, String lang) throws JSONException {
        String thumb = url(path(new File(item, "thumb.png")));
        return new JSONObject()
                .put("id", item.getName())
                .put("type", p.getProperty("type", "1"))
                .put("title", text(p, "title", lang))
                .put("descript", text(p, "descript", lang))
                .put("title_picture", thumb)
                .put("unlock_picture", thumb)
                .put("item_id", p.getProperty("item_id", item.getParentFile().getName() + "_" + item.getName()));
    }

    /** The package of an item: its .zip file, else its folder asked for as a zip; null if it has none. */
    private static String packagePath(File item) {
        File[] files = item.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().endsWith(".zip")) return path(f);
        }
        for (File f : files) {
            if (f.isDirectory()) return path(f) + ".zip";
        }
        return null;
    }

    private static List<File> details(File item) {
        List<File> list = new ArrayList<>();
        File[] files = item.listFiles();
        if (files == null) return list;
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().matches("detail-.+\\.(mp4|jpg|png)")) list.add(f);
        }
        return list;
    }

    /** The items of a category, by id. */
    private static List<File> items(String category) {
        List<File> list = new ArrayList<>();
        File[] files = new File(storeDir(), category).listFiles(f -> new File(f, "item.properties").isFile());
        if (files == null) return list;
        list.addAll(Arrays.asList(files));
        list.sort((a, b) -> Integer.compare(Integer.parseInt(a.getName()), Integer.parseInt(b.getName())));
        return list;
    }

    private static String text(Properties p, String key, String lang) {
        return p.getProperty(key + "." + lang, p.getProperty(key, ""));
    }

    private static Properties load(File item) throws IOException {
        return LocalServer.properties(new File(item, "item.properties"));
    }

    private static String url(String path) {
        return "http://" + HOST + "/" + path;
    }

    private static File storeDir() {
        return new File(new File(LocalServer.dataDir(), HOST), "store");
    }

    /** A file's path on the server, relative to the host's folder. */
    private static String path(File file) {
        return new File(LocalServer.dataDir(), HOST).toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }
}

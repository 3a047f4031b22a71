/*
 * Parses the service's JSON replies into MediaAlbum and MediaData objects. queryMedia first reuses
 * media already held in the album and goes to the network only when none of them has a path.
 * readMedia is also called directly by InstagramSession. Only JSONException is caught, so a parse
 * failure returns whatever was read before it.
 */
package com.cydalin.filmorago.share;

import android.net.Uri;

import com.dortera.starvideo.small.download.HttpDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of an online account and the media of each, as its photo service lists them:
 * {"albums": [{id, name, count, cover}]} at the albums URL, and {"media": [{type, url, name}]} at
 * that URL with "/" and the album's id added. The query (an access token, or nothing) ends each
 * request. The requests block, so they run off the main thread; an error gives an empty list.
 */
public class AlbumSource {
    /**
     * The query is appended raw to every URL, so it must already be escaped and carry its own
     * leading separator.
     */
    private final String albumsUrl;
    private final String query;

    public AlbumSource(String albumsUrl, String query) {
        this.albumsUrl = albumsUrl;
        this.query = query;
    }

    public List<MediaAlbum> queryAlbums() {
        List<MediaAlbum> albums = new ArrayList<>();
        try {
            // A reply without an "albums" array throws here, which gives an empty list.
            JSONArray list = new JSONObject(new HttpDownloader().fetchText(albumsUrl + query, null)).getJSONArray("albums");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                MediaAlbum album = new MediaAlbum();
                // id and name are required: an item lacking either one ends the loop, and the
                // albums parsed before it are kept.
                album.setId(item.getString("id"));
                album.setName(item.getString("name"));
                // cover and count are optional and fall back to "" and 0.
                album.setCoverPath(item.optString("cover"));
                album.setMediaCount(item.optInt("count"));
                albums.add(album);
            }
        } catch (JSONException e) {
        }
        return albums;
    }

    /**
     * An album opened before keeps the media read then, with their ticks; an entry without a path,
     * which a grid puts in front as its back tile, is left out.
     */
    public List<MediaData> queryMedia(MediaAlbum album) {
        List<MediaData> media = new ArrayList<>();
        for (MediaData data : album.getMediaList()) {
            if (data.getPath() != null) {
                media.add(data);
            }
        }
        // The album id is escaped so that a "/" or "?" in it stays inside its path segment; the
        // fetched list is returned without being stored in the album.
        return media.isEmpty() ? readMedia(albumsUrl + "/" + Uri.encode(album.getId()) + query) : media;
    }

    static List<MediaData> readMedia(String url) {
        List<MediaData> media = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(new HttpDownloader().fetchText(url, null)).getJSONArray("media");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                MediaData data = new MediaData();
                // As with the albums, type and url are required and name is optional.
                data.setType(item.getString("type"));
                data.setPath(item.getString("url"));
                data.setName(item.optString("name"));
                media.add(data);
            }
        } catch (JSONException e) {
        }
        return media;
    }
}

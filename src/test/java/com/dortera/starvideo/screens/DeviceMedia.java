/*
 * Provides the tests with a media store, storage files and an AVC decoder, so the app's media
 * queries and playability checks have something to find. install registers this provider under
 * MediaStore's authority and a decoder whose format is AVC, so it must run before add. add copies
 * a sample onto external storage and, for a playable video, gives it an AVC track. It then inserts
 * a row through the application's content resolver, which routes to this provider's insert. insert
 * and query map the URI's second path segment to one of two in-memory SQLite tables made in
 * onCreate.
 */
package com.dortera.starvideo.screens;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The device's media for the tests: its media store (a provider of the "media" authority with one
 * table of images and one of videos, answering the queries as MediaStore does for the columns the
 * app reads), files on its storage, and an AVC decoder for the videos' tracks.
 */
public class DeviceMedia extends ContentProvider {
    static final String VIDEO = "stubs/server-data/photos.example/albums/Holiday/waves.mp4";
    static final String IMAGE = "stubs/server-data/photos.example/albums/Garden/rose.png";
    /**
     * Shared by the decoder's capabilities and every track add gives, so a playable video's track
     * matches the registered decoder.
     */
    static final MediaFormat AVC = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
    /**
     * In-memory database made in onCreate; rows last only as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers the store and the decoder; call it before the app looks at either. */
    static void install() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(AVC)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
    }

    /** Copies a sample into a folder of the storage and adds its row; a video gets an AVC track if playable. */
    static File add(String folder, String name, String sample, boolean playable) throws Exception {
        // Path under external storage, e.g. folder "DCIM/Camera" and name "a.mp4" give
        // <storage>/DCIM/Camera/a.mp4.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        // Files.copy without options throws if the target exists, so adding the same folder and
        // name twice fails.
        Files.copy(new File(sample).toPath(), file.toPath());
        boolean video = name.endsWith(".mp4");
        // A video that is not playable gets no registered track, which is how a test makes one
        // unplayable.
        if (video && playable) ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), AVC, new byte[0]);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        // The folder string's hashCode, so all files of one folder share a bucket; the TEXT column
        // stores it as text under SQLite's affinity rules.
        row.put("bucket_id", folder.hashCode());
        row.put("bucket_display_name", new File(folder).getName());
        // The copy's modification time in milliseconds.
        row.put("datetaken", file.lastModified());
        row.put("duration", video ? 1000 : 0);
        row.put("mime_type", video ? "video/mp4" : "image/png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Table names match the path segment table() reads from the Images and Video content URIs.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, datetaken INTEGER, duration INTEGER, mime_type TEXT)");
        }
        return true;
    }

    /** content://media/external/(images|video)/media */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // No grouping or having; a null projection returns all seven columns.
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 on failure, which would be appended as the id.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

/*
 * Shows a grid of music tracks from one of three sources picked by keyword. The first is device
 * tracks behind a leading "no music" entry. The second is a saved local library behind a leading
 * "find music" entry. The third is a remote catalogue whose tracks are downloaded on demand.
 * loadMedia fills musicList and posts 2306, so handleMessage hides the progress and refreshes
 * MusicListAdapter. A click either passes a file path to MusicChooseActivity or starts a
 * MusicDownloadThread registered in downloadTasks under its URL. The adapter reads musicList and
 * downloadTasks to draw each cell, and onDestroy cancels every registered download.
 */
package com.dortera.starvideo.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dortera.starvideo.screens.MusicChooseActivity;
import com.dortera.starvideo.screens.MusicFindActivity;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.media.check.MusicChecker;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.share.ShareUtils;
import com.dortera.starvideo.small.download.HttpDownloader;
import com.cydalin.filmorago.view.CircleProgressView;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.jni.TagLib;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.file.MediaScanner;
import com.cydalin.utils.file.MusicData;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicChooseFragment extends GridFragment {

    /**
     * Host activity cast once in initViews; the adapter uses it for inflating views and for
     * getMusicPath when marking the selected cell.
     */
    MusicChooseActivity activity;
    /**
     * Keyed by the remote URL the track had when clicked. Writes lock on the map itself because
     * download threads remove their own entries; the adapter and isDownloading read it without the
     * lock.
     */
    Map<String, MusicDownloadThread> downloadTasks;
    /**
     * Shared with the adapter and the download threads; for the own and local types, index 0 is
     * always a placeholder entry without a display name.
     */
    List<MusicData> musicList;
    private MusicListAdapter adapter;
    /**
     * Set once a loader thread has been started, so repeated loadData calls do not start a second
     * one.
     */
    private boolean loadStarted = false;

    @Override
    public List<MediaData> getMediaList() {
        return this.mediaList;
    }

    @Override
    public int getSelectedCount() {
        // Counts mediaList, not musicList, so it is 0 until something else fills mediaList;
        // setMediaList here ignores its argument.
        return this.mediaList != null ? this.mediaList.size() : 0;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.activity = (MusicChooseActivity) this.hostActivity;
        // Starts empty so the size() == 0 test in startLoading lets the first load run.
        this.musicList = new ArrayList();
        this.adapter = new MusicListAdapter(this);
        this.gridView.setAdapter(this.adapter);
        this.downloadTasks = new HashMap();
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (!this.loadStarted) {
            startLoading();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Posted at the end of loadMedia and addLocalMusic, whatever the source.
            case 2306:
                hideProgress();
                this.adapter.notifyDataSetChanged();
                break;
            case 2454:
                // message.obj is the grid item view, arg2 its position in the list
                View view = (View) message.obj;
                TextView textView = (TextView) view.findViewById(R.id.text_name);
                view.findViewById(R.id.image_flag).setVisibility(View.VISIBLE);
                CircleProgressView progressView = (CircleProgressView) view.findViewById(R.id.shape_overlay);
                progressView.setProgress(0);
                progressView.setVisibility(View.VISIBLE);
                TextView textView_Name_1 = (TextView) view.findViewById(R.id.text_name1);
                textView_Name_1.setVisibility(View.VISIBLE);
                TextView textView_Name_2 = (TextView) view.findViewById(R.id.text_name2);
                textView_Name_2.setVisibility(View.VISIBLE);
                // The single name line is hidden while the title and album pair is shown, the same
                // layout the adapter uses for entries with an album.
                textView.setVisibility(View.INVISIBLE);
                int pos = message.arg2;
                MusicData musicData = (MusicData) this.musicList.get(pos);
                textView_Name_1.setText(musicData.getTitle());
                textView_Name_2.setText(musicData.getAlbum());
                ToolbarActions.showNoSpaceDialog(this.hostActivity);
                break;
            // Posted by download threads on each whole-percent change and when they end, and by
            // onItemClick right after a download starts.
            case 2457:
                this.adapter.notifyDataSetChanged();
                break;
        }
        // Every message, including 2308 posted when loading begins, is also passed to the parent
        // handler.
        return super.handleMessage(message);
    }

    @Override
    protected void loadMedia() {
        // Stays 0; it is the insertion index for the placeholder entries.
        int i = 0;
        this.handler.sendEmptyMessage(2308);
        if ("typeOwnMusic".equals(this.keyword)) {
            MusicData data = null;
            this.musicList = MediaScanner.loadLocalMusicFiles();
            int j;
            // The placeholder has a title but no display name, so the adapter draws it as the
            // "none" tile and onItemClick treats position 0 as clearing the music.
            MusicData temp = new MusicData();
            temp.setTitle(this.hostActivity.getResources().getString(R.string.none_music));
            // the first track with this title is left out of the list
            for (j = 0; j < this.musicList.size(); j++) {
                if ("we wish you a merry christmas".equalsIgnoreCase(((MusicData) this.musicList.get(j)).getTitle())) {
                    data = (MusicData) this.musicList.get(j);
                    break;
                }
            }
            if (data != null) {
                this.musicList.remove(data);
            }
            // Inserting at 0 shifts every track by one: five scanned tracks with one filtered out
            // end up at positions 1 to 4.
            this.musicList.add(i, temp);
        } else if ("typeLocalMusic".equals(this.keyword)) {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            // With nothing saved yet, the system audio tracks are scanned; once addLocalMusic has
            // saved a list, later loads read that list instead.
            if (dbManager.countLocalMusic() == 0) {
                this.musicList = MediaScanner.loadAudioTracks(this.hostActivity);
            } else {
                this.musicList = dbManager.getLocalMusicList();
            }
            MusicData music = new MusicData();
            music.setTitle(this.hostActivity.getResources().getString(R.string.find_music));
            this.musicList.add(i, music);
        } else if ("typeMoreMusic".equals(this.keyword)) {
            // Fills musicList in place; it posts no message itself, so the 2306 below also covers
            // a failed fetch.
            loadRemoteMusicList();
        }
        this.handler.sendEmptyMessage(2306);
    }

    /**
     * Merges picked file paths into the list. A path is skipped when it equals an existing entry's
     * display name. Tags are read through TagLib, new tracks are inserted after the placeholder,
     * the list is saved, and the grid gets a fresh adapter.
     */
    public void addLocalMusic(ArrayList<String> localPathList) {
        this.handler.sendEmptyMessage(2308);
        if (this.musicList != null) {
            int i;
            boolean isAdd;
            int j;
            ArrayList<String> localAddList = new ArrayList();
            for (i = 0; i < localPathList.size(); i++) {
                isAdd = true;
                for (j = 0; j < this.musicList.size(); j++) {
                    if (((String) localPathList.get(i)).equals(((MusicData) this.musicList.get(j)).getDisplayName())) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    localAddList.add(localPathList.get(i));
                }
            }
            List<MusicData> additionals = new ArrayList();
            for (j = 0; j < localAddList.size(); j++) {
                MusicData music = new MusicData();
                TagLib tagLib = new TagLib((String) localAddList.get(j));
                music.setDisplayName((String) localAddList.get(j));
                // An empty tag title falls back to the file name, so "/sdcard/a/song.mp3" gets the
                // title "song.mp3".
                if ("".equals(tagLib.title())) {
                    music.setTitle(new File((String) localAddList.get(j)).getName());
                } else {
                    music.setTitle(tagLib.title());
                }
                music.setArtist(tagLib.artist());
                music.setAlbum(tagLib.album());
                music.setDuration((long) tagLib.length());
                tagLib.title();
                tagLib.close();
                additionals.add(music);
            }
            if (additionals.size() > 0) {
                // Index 1 keeps the placeholder first and puts new tracks before older ones; it
                // needs the list to hold at least the placeholder.
                this.musicList.addAll(1, additionals);
            }
            DatabaseManager.getInstance().saveLocalMusicList(this.musicList);
        }
        // A new adapter is set rather than calling notifyDataSetChanged, which forces every cell
        // to rebind.
        this.adapter = new MusicListAdapter(this);
        this.gridView.setAdapter(this.adapter);
        this.handler.sendEmptyMessage(2306);
    }

    /**
     * Uses the list cached in the database unless the stored catalogue version differs from the
     * current one or the cache is empty; in those cases it fetches and parses the catalogue again.
     */
    public void loadRemoteMusicList() {
        String currVersion = PrefUtils.getString("current_version_music", "");
        String oldverion = PrefUtils.getString("version_music", "-1");
        DatabaseManager dbManager = DatabaseManager.getInstance();
        List<MusicData> musicList = dbManager.getMusicList();
        // With the defaults "" and "-1" the versions never match on first run, so a fetch always
        // happens; stored "2" against current "3" also refetches.
        if (!oldverion.equals(currVersion) || musicList.size() == 0) {
            String result = new HttpDownloader().fetchText("http://media.example/public/index.php?_url=/app/musicList", "");
            int index;
            // An empty response leaves musicList untouched and the version unrecorded, so the next
            // load tries again.
            if (!"".equals(result)) {
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("musicList");
                    // Cleared only after the outer object parsed; if a later entry throws,
                    // musicList keeps the entries parsed so far and nothing is saved.
                    this.musicList.clear();
                    for (index = 0; index < jsonArray.length(); index++) {
                        JSONObject tempObj = jsonArray.getJSONObject(index);
                        // Only entries of type "2" become tracks.
                        if ("2".equals(tempObj.getString("type"))) {
                            MusicData music = new MusicData();
                            music.setId(Integer.valueOf(tempObj.getString("id")).intValue());
                            music.setAlbum(tempObj.getString("singer"));
                            music.setTitle(tempObj.getString("name"));
                            // The picture URL goes into filePath, which the adapter uses as the
                            // cover source.
                            music.setFilePath(ShareUtils.resolveUrl(tempObj.getString("picture")));
                            String filename = ShareUtils.resolveUrl(tempObj.getString("download_url"));
                            String musicmd5 = tempObj.getString("MD5");
                            // The thumbnail path field carries the expected MD5 of the audio file.
                            // Both checks against a downloaded file compare with it.
                            music.setThumbnailPath(musicmd5);
                            // The bitrate field starts as the type number; download threads later
                            // overwrite it with progress percentages.
                            music.setBitrate(Integer.valueOf(tempObj.getString("type")).intValue());
                            music.setSampleRate(tempObj.getInt("version"));
                            // Local name is the MD5 of the URL plus its extension taken from the
                            // last dot, so ".../track.mp3" maps to "<md5>.mp3" in the music
                            // directory; the URL must contain a dot.
                            String musicpath = MediaPaths.getMusicDir() + ShareUtils.getMd5(filename) + filename.substring(filename.lastIndexOf("."), filename.length());
                            File file = new File(musicpath);
                            if (file == null || !file.exists()) {
                                // Leaving the URL as the display name marks the track as not
                                // downloaded; the adapter and onItemClick test for a leading
                                // "http".
                                music.setDisplayName(filename);
                            } else {
                                // reuse an already downloaded file only if its checksum matches
                                String fileMd5 = ShareUtils.getFileMd5(file);
                                if (fileMd5 == null || !fileMd5.equals(musicmd5)) {
                                    file.delete();
                                    music.setDisplayName(filename);
                                } else {
                                    music.setDisplayName(musicpath);
                                }
                            }
                            this.musicList.add(music);
                        }
                    }
                    dbManager.saveMusicList(this.musicList);
                    // The version is recorded only after the list was saved, so an interrupted
                    // parse refetches next time.
                    PrefUtils.putString("version_music", currVersion);
                    return;
                } catch (JSONException e) {
                    return;
                }
            }
            return;
        }
        // Cache path: entries are copied into the existing list object that the adapter reads.
        this.musicList.clear();
        this.musicList.addAll(musicList);
    }

    @Override
    public void setMediaList(ArrayList<MediaData> list) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 of own music is the "none" entry: it empties the music path and removes any
        // music clips from the render service.
        if ("typeOwnMusic".equals(this.keyword) && position == 0) {
            this.activity.setMusicPath("");
            RenderService s = RenderService.getInstance();
            if (s != null) {
                s.clearMusicClips();
            }
            this.activity.onNextClicked(this.keyword);
            trackerpro.trackEvent("Music", "none");
        } else if ("typeLocalMusic".equals(this.keyword) && position == 0) {
            // Position 0 of the local list opens the finder activity, which returns a result to
            // the host activity under request code 1792.
            this.activity.startActivityForResult(new Intent(this.activity, MusicFindActivity.class), 1792);
        } else if ("typeMoreMusic".equals(this.keyword)) {
            MusicData item = (MusicData) this.musicList.get(position);
            String url = item.getDisplayName();
            // A URL already registered is being downloaded, so a second click only shows a toast.
            if (this.downloadTasks.size() != 0 && this.downloadTasks.get(url) != null) {
                if (!(this.activity == null || this.activity.isFinishing())) {
                    WindowToast.makeTextRes(this.activity, R.string.music_downloading, 2000).show();
                }
            } else if (url.startsWith("http")) {
                try {
                    String musicPath = MediaPaths.getMusicDir() + ShareUtils.getMd5(url) + url.substring(url.lastIndexOf("."), url.length());
                    MusicDownloadThread musicDownloadThread;
                    // An existing file at the derived path is used directly, without the MD5 check
                    // loadRemoteMusicList applies.
                    if (new File(musicPath).exists()) {
                        ((MusicData) this.musicList.get(position)).setDisplayName(musicPath);
                        this.activity.openMusicTrim(musicPath, this.keyword);
                    } else if (NetworkUtils.isNetworkAvailable(this.activity)) {
                        // The thread starts before it is registered; once registered, the adapter
                        // shows its progress and further clicks are refused.
                        musicDownloadThread = new MusicDownloadThread(this, position, item, musicPath);
                        musicDownloadThread.start();
                        synchronized (this.downloadTasks) {
                            this.downloadTasks.put(url, musicDownloadThread);
                        }
                        // Refreshes the grid so the cell switches to its progress display.
                        this.handler.sendEmptyMessage(2457);
                    } else if (!(this.activity == null || this.activity.isFinishing())) {
                        WindowToast.makeTextRes(this.activity, R.string.common_net_error, 2000).show();
                    }
                } catch (Exception e) {
                }
            } else {
                // A display name without "http" is a local path that passed the MD5 check, so the
                // file is opened for trimming.
                this.activity.openMusicTrim(url, this.keyword);
            }
        } else if (new MusicChecker().isSupported(((MusicData) this.musicList.get(position)).getDisplayName(), 1)) {
            this.activity.setMusicPath(((MusicData) this.musicList.get(position)).getDisplayName());
            this.activity.onNextClicked(this.keyword);
        } else if (this.activity != null && !this.activity.isFinishing()) {
            WindowToast.makeTextRes(this.activity, R.string.is_not_music, 2000).show();
        }
    }

    /**
     * True while any download is still registered.
     */
    public boolean isDownloading() {
        return this.downloadTasks.size() != 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Holds the same lock the threads use for removal; each cancel stops its read loop and
        // deletes its temp file before the map is cleared.
        synchronized (this.downloadTasks) {
            Collection<MusicDownloadThread> tasks = this.downloadTasks.values();
            for (MusicDownloadThread task : tasks) {
                if (task != null) {
                    task.cancel();
                }
            }
            this.downloadTasks.clear();
        }
    }

    @Override
    public void startLoading() {
        // Loading runs only while the list is empty, so returning to a filled fragment does not
        // reload it.
        if (this.musicList != null && this.musicList.size() == 0) {
            this.loader = new GridLoadThread(this);
            this.loader.start();
            this.loadStarted = true;
        }
    }

    @Override
    public void onLoadFailed(ImageRequest node) {
    }
}

package com.dortera.starvideo.fragment;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.AlbumSource;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook tab, the Google tab's twin: the albums of the account that ShareLoginActivity
 * signed in under share id 1945 (facebookName, facebookToken), then the media of one in
 * mediaList2 behind a back tile (LocalMediaLoadThread, message 2310).
 */
public class AlbumFragment extends DeviceAlbumFragment {
    static final String FACEBOOK_ALBUMS_URL = "http://photos.example/facebook/albums";

    List<MediaData> mediaList2 = new ArrayList<>();
    LocalMediaAdapter mediaAdapter;

    public void refreshAlbums() {
        loadMedia2();
    }

    public void showAlbumList() {
        showAlbums();
    }

    @Override
    protected void loadMedia() {
        String token = PrefUtils.getString("facebookToken", "");
        loadAlbums(PrefUtils.getString("facebookName", ""), new AlbumSource(FACEBOOK_ALBUMS_URL, "?access_token=" + Uri.encode(token)));
        setLoading(false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 2310) {
            return super.handleMessage(msg);
        }
        gridView.setVisibility(View.VISIBLE);
        hideProgress();
        if (mediaAdapter == null) {
            mediaAdapter = new LocalMediaAdapter(this);
        }
        gridView.setAdapter(mediaAdapter);
        mediaAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!loadable) {
            if (position == 0) {
                showAlbumList();
            } else {
                activity.openPreview((ArrayList<MediaData>) mediaList2, position);
            }
        } else if (position > 0) {
            loadable = false;
            new LocalMediaLoadThread(this, albums.get(position)).start();
        } else if (getResources().getString(R.string.album_web_login).equals(albums.get(0).getName())) {
            activity.openShareLogin(1945);
        }
    }

    @Override
    public void setMediaList(ArrayList<MediaData> mediaItems) {
        mediaList2.clear();
        mediaList2.addAll(mediaItems);
        for (int i = 0; i < mediaItems.size(); i++) {
            reorderSelected(mediaItems.get(i));
        }
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
        if (mediaList != null) {
            activity.updateTabLabel(keyword, mediaList.size());
        }
    }
}

/*
 * Reuses DeviceAlbumFragment's album list and grid, taking albums from a web photo source with the
 * stored token, and shows them through its own adapter over mediaList2. Tapping an album starts
 * LocalMediaLoadThread, and message 2310 then shows mediaList2 in the grid through mediaAdapter.
 * Position 0 goes back from the grid, or opens the login from the album list.
 */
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
 * The Facebook tab, DeviceAlbumFragment's twin: the account that ShareLoginActivity signs in
 * (share id 1945), its albums at the photo service, and an album's media in LocalMediaAdapter's
 * grid (mediaList2, read by LocalMediaLoadThread through albumSource.queryMedia).
 */
public class AlbumFragment extends DeviceAlbumFragment {
    static final String FACEBOOK_ALBUMS_URL = "http://photos.example/facebook/albums";

    List<MediaData> mediaList2;
    LocalMediaAdapter mediaAdapter;

    public void refreshAlbums() {
        loadMedia2();
    }

    public void showAlbumList() {
        showAlbums();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mediaList2 = new ArrayList<>();
        mediaAdapter = new LocalMediaAdapter(this);
    }

    /**
     * Signed in means a name and a token that hasn't expired, as the login left them.
     */
    @Override
    protected void loadMedia() {
        String name = PrefUtils.getString("facebookName", "");
        // A stored expiry at or before now, or the 0 default when none is stored, counts as signed
        // out and clears the name.
        if (PrefUtils.getLong("facebookTokenExpires", 0L) <= System.currentTimeMillis()) {
            name = "";
        }
        // Uri.encode keeps characters in the token from breaking the query string.
        loadAlbums(name, new AlbumSource(FACEBOOK_ALBUMS_URL, "?access_token=" + Uri.encode(PrefUtils.getString("facebookToken", ""))));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 2310) {
            return super.handleMessage(msg);
        }
        // media of the album loaded; the album keeps them, with their ticks
        gridView.setVisibility(View.VISIBLE);
        hideProgress();
        // Hands the album mediaList2, the one list this fragment keeps refilling.
        albums.get(selectedAlbum).setMediaList(mediaList2);
        gridView.setAdapter(mediaAdapter);
        mediaAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!loadable) {
            if (position == 0) {
                showAlbums();
            } else {
                // The cast holds because initViews always makes mediaList2 an ArrayList.
                activity.openPreview((ArrayList<MediaData>) mediaList2, position);
            }
        } else if (position > 0) {
            selectedAlbum = position;
            // Cleared before the thread starts, so further taps go to the grid branch instead of
            // starting a second load.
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
        mediaAdapter.notifyDataSetChanged();
        if (mediaList != null) {
            // The tab count comes from the parent's mediaList, not from mediaList2.
            activity.updateTabLabel(keyword, mediaList.size());
        }
    }
}

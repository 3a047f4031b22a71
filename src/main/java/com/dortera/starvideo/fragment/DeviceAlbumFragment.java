/*
 * Runs the Google tab in one grid that alternates between two adapters. albumAdapter lists the
 * account's albums behind an account tile, and mediaAdapter shows one album's media behind a back
 * tile. loadMedia reads the stored user name and loadAlbums builds the list. A click on an album
 * starts AlbumLoadThread, and the handler codes 2308, 2306 and 2310 hide the grid, then show the
 * album list or the album's media on the main thread. The loadable flag records which list is on
 * screen, and onItemClick branches on it.
 */
package com.dortera.starvideo.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dortera.starvideo.screens.AlbumDeviceActivity;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.AlbumSource;
import com.cydalin.filmorago.share.MediaAlbum;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.filmorago.view.dialog.AccountListDialog;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.filmorago.view.dialog.OnDialogItemClickListener;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device album screen that switches its grid between the album list and the media of one album:
 * the Google tab, whose account is one of the device's (the pref googleUserName) and whose albums
 * are that user's public albums at the photo service.
 */
public class DeviceAlbumFragment extends GridFragment {
    /**
     * Base of the album feed; loadMedia appends the encoded user name and "/albums".
     */
    static final String GOOGLE_ALBUMS_URL = "http://photos.example/google/";

    /**
     * Keeps loadMedia2 from starting a second GridLoadThread while one runs; onAccountSelected
     * clears it first so a newly chosen account reloads.
     */
    private boolean loading = false;
    AlbumSource albumSource;
    AlbumDeviceActivity activity;
    /**
     * After loadAlbums, index 0 is the account tile, so real albums start at position 1.
     */
    List<MediaAlbum> albums;
    /**
     * Media of the open album, read by MediaGridAdapter; AlbumLoadThread replaces it with a list
     * whose index 0 is the back tile.
     */
    List<MediaData> mediaItems;
    private AlbumListAdapter albumAdapter;
    MediaGridAdapter mediaAdapter;
    /**
     * Position of the open album in albums; it stays -1 until one is opened.
     */
    int selectedAlbum = -1;

    @Override
    protected void loadData() {
        super.loadData();
        mediaItems = new ArrayList<>();
    }

    public void showAlbums() {
        if (albumAdapter != null) {
            // Setting loadable to true marks the album list as on screen, which onItemClick reads.
            loadable = true;
            gridView.setAdapter(albumAdapter);
        }
    }

    public void onAccountSelected() {
        setLoading(false);
        loadMedia2();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void loadMedia() {
        // An empty name (no account stored) still builds a source, but loadAlbums doesn't query
        // it. The name is URI-encoded into the path, so "a b" becomes "a%20b".
        String user = PrefUtils.getString("googleUserName", "");
        loadAlbums(user, new AlbumSource(GOOGLE_ALBUMS_URL + Uri.encode(user) + "/albums", ""));
    }

    /**
     * Lists the account's albums behind a first tile: the login tile while no account is signed
     * in (an empty name), else the account's own.
     */
    void loadAlbums(String account, AlbumSource source) {
        handler.sendEmptyMessage(2308);
        List<MediaAlbum> list = new ArrayList<>();
        MediaAlbum tile = new MediaAlbum();
        // With an empty account the first tile takes the login string, which AlbumListAdapter and
        // onItemClick compare against; otherwise it carries the account name.
        tile.setName("".equals(account) ? getResources().getString(R.string.album_web_login) : account);
        list.add(tile);
        if (!"".equals(account)) {
            // albumSource changes only for a signed-in account, so with an empty one it keeps its
            // previous value.
            albumSource = source;
            list.addAll(source.queryAlbums());
        }
        albums = list;
        // 2306 puts albumAdapter back on the grid and refreshes it on the main thread.
        handler.sendEmptyMessage(2306);
    }

    /**
     * Picks one of the device's Google accounts in a list, or, when it has none, through the
     * system's chooser, which can add one (answered by request 4105).
     */
    void pickAccount() {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            // With no Google account on the device, the system chooser is started for result, and
            // its answer comes back to the activity under request code 4105.
            activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 4105);
            return;
        }
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.name);
        }
        final AccountListDialog dialog = new AccountListDialog(activity);
        dialog.setAccounts(names);
        dialog.setListener(new OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(String name) {
                dialog.dismiss();
                // The name is stored before onAccountSelected reloads, since loadMedia reads it
                // back from preferences.
                PrefUtils.putString("googleUserName", name);
                onAccountSelected();
            }
        });
        dialog.show();
    }

    public void loadMedia2() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Without a network the progress is hidden and an error toast shown, and loading stays
        // false so a later call can retry.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            hideProgress();
            if (activity != null && !activity.isFinishing()) {
                WindowToast.makeTextRes(activity, R.string.common_net_error, 2000).show();
            }
            return;
        }
        if (!loading) {
            loading = true;
            loader = new GridLoadThread(this);
            loader.start();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // context is cast to AlbumDeviceActivity, so the fragment must be attached to that
        // activity type.
        activity = (AlbumDeviceActivity) context;
        albums = new ArrayList<MediaAlbum>();
        albumAdapter = new AlbumListAdapter(this);
        gridView.setAdapter(albumAdapter);
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // loading started
            case 2308:
                gridView.setVisibility(View.INVISIBLE);
                break;

            // media of the album loaded
            case 2310:
                gridView.setVisibility(View.VISIBLE);
                hideProgress();
                if (mediaAdapter == null) {
                    mediaAdapter = new MediaGridAdapter(this);
                }
                // selectedAlbum > 0 skips the account tile. The loaded media are attached to their
                // album, which lets AlbumListAdapter colour that album's count once anything in it
                // is selected.
                if (selectedAlbum > 0 && albums.size() > selectedAlbum) {
                    MediaAlbum album = albums.get(selectedAlbum);
                    album.setMediaList(mediaItems);
                }
                // The adapter is set each time because the grid may still hold albumAdapter.
                gridView.setAdapter(mediaAdapter);
                mediaAdapter.notifyDataSetChanged();
                break;

            // album list loaded
            case 2306:
                gridView.setVisibility(View.VISIBLE);
                hideProgress();
                gridView.setAdapter(albumAdapter);
                albumAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        return true;
    }
    @Override
    public List<MediaData> getMediaList() {
        return mediaList;
    }

    @Override
    public int getSelectedCount() {
        // The selected count is the size of mediaList, which reorderSelected keeps to the selected
        // items; a null list counts as zero.
        return (mediaList != null) ? mediaList.size() : 0;
    }

    /**
     * In the album list, the first tile signs in or out and the others open their album; in an
     * album, the back tile returns to the list and the others open the preview.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // loadable false means the grid shows an album's media, where position 0 is the back tile.
        if (!loadable) {
            if (position == 0) {
                showAlbums();
            } else {
                // The position passed to the preview indexes mediaItems with the back tile at 0.
                activity.openPreview((ArrayList<MediaData>) mediaItems, position);
            }
        } else if (position > 0) {
            // loadable goes false before the thread starts, so clicks during the load already take
            // the media branch.
            selectedAlbum = position;
            loadable = false;
            new AlbumLoadThread(this, albums.get(position)).start();
        } else if (getResources().getString(R.string.album_web_login).equals(albums.get(0).getName())) {
            pickAccount();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(R.string.dialog_logout_google);
            dialog.setListener(new GoogleLogoutListener(this, dialog));
            dialog.show();
        }
    }

    @Override
    public void setMediaList(ArrayList<MediaData> mediaItems) {
        // The list is refilled in place rather than replaced, so any holder of this list object
        // sees the new items.
        this.mediaItems.clear();
        this.mediaItems.addAll(mediaItems);
        // Each item goes through reorderSelected so mediaList matches the items' selected flags.
        for (int i = 0; i < mediaItems.size(); i++) {
            reorderSelected(mediaItems.get(i));
        }
        mediaAdapter.notifyDataSetChanged();
        if (mediaList != null) {
            // The tab label shows the number of selected items.
            activity.updateTabLabel(keyword, mediaList.size());
        }
    }

    /**
     * Moves a selected item to the end of mediaList, or drops it when unselected; removing first
     * keeps it from being listed twice. With [A, B], reselecting A gives [B, A]. A null item or
     * list leaves everything unchanged.
     */
    void reorderSelected(MediaData mediaItem) {
        if (mediaItem != null && mediaList != null) {
            if (mediaItem.isSelected()) {
                mediaList.remove(mediaItem);
                mediaList.add(mediaItem);
            } else {
                mediaList.remove(mediaItem);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Thumbnails are found by the tags the adapters set (cover path, media path) and cleared,
        // so the views drop their bitmaps before the fragment goes.
        if(albums != null){
            for (int i = 0; i < albums.size(); i++) {
                RecyclingImageView view = (RecyclingImageView) gridView.findViewWithTag(albums.get(i).getCoverPath());
                if (view != null) {
                    view.setImageDrawable(null);
                }
            }
        }
        if(mediaItems!= null){
            for (int i = 0; i < mediaItems.size(); i++) {
                RecyclingImageView view = (RecyclingImageView) gridView.findViewWithTag(mediaItems.get(i).getPath());
                if (view != null) {
                    view.setImageDrawable(null);
                }
            }
        }

        super.onDestroy();
    }
}

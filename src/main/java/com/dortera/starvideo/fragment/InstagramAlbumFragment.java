/*
 * Runs the Instagram tab: a grid of the signed-in user's media behind a first tile that is either
 * the profile tile or the login tile. reloadInstagram starts a GridLoadThread when online and not
 * already loading. handleMessage swaps the list posted with 2306 into mediaItems and refreshes
 * MediaListAdapter. Sign-in runs through the activity's share login with request code 1948, the
 * code also set on the session. Sign-out clears the stored name and expiry before reloading.
 */
package com.dortera.starvideo.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dortera.starvideo.screens.AlbumDeviceActivity;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.InstagramSession;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Instagram相册
 */
public class InstagramAlbumFragment extends GridFragment {
    /**
     * Guards reloadInstagram against a second GridLoadThread; setLoading clears it.
     */
    private boolean loading = false;
    AlbumDeviceActivity activity;
    List<MediaData> mediaItems;
    MediaListAdapter mediaAdapter;
    InstagramSession instagramSession;

    @Override
    protected void loadData() {
        super.loadData();
        // The session gets the same request code that onItemClick passes to openShareLogin.
        instagramSession = new InstagramSession(activity);
        instagramSession.setRequestCode(1948);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void reloadInstagram() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (!loading) {
                loading = true;
                loader = new GridLoadThread(this);
                loader.start();
            }
        } else {
            // Offline, the progress is hidden and a toast shown, but only while the activity is
            // alive.
            if (activity != null && !activity.isFinishing()) {
                hideProgress();
                WindowToast.makeTextRes(activity, R.string.common_net_error, 2000).show();
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        activity = (AlbumDeviceActivity) context;
        mediaItems = new ArrayList<>();
        mediaAdapter = new MediaListAdapter(this);
        gridView.setAdapter(mediaAdapter);
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // loading started
            case 2308:
                gridView.setVisibility(View.INVISIBLE);
                break;

            // media list ready: it replaces the adapter's list here, on the main thread
            case 2306:
                // msg.obj is the list loadMedia posted; its index 0 is the profile or login tile.
                mediaItems = (List<MediaData>) msg.obj;
                gridView.setVisibility(View.VISIBLE);
                hideProgress();
                mediaAdapter.notifyDataSetChanged();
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
        return (mediaList != null) ? mediaList.size() : 0;
    }

    @Override
    protected void loadMedia() {
        // Nothing is loaded until initViews has created mediaItems.
        if (mediaItems != null) {
            // The list is built apart and handed to the main thread with 2306, so the grid never
            // reads a list that this loader thread is changing.
            List<MediaData> items = new ArrayList<>();
            String name = PrefUtils.getString("instagramName", "");
            long expires = PrefUtils.getLong("instagramTokenExpires", 0L);
            // The token counts as valid while a name is stored and its expiry, in milliseconds
            // like currentTimeMillis, lies ahead. After sign-out the name is empty and the expiry
            // 0, so the login tile is built.
            if (!"".equals(name) && expires > System.currentTimeMillis()) {
                handler.sendEmptyMessage(2308);
                // Index 0 then holds the profile tile.
                items = instagramSession.getMediaList();
                MediaData data = new MediaData();
                data.setName(name);
                data.setThumbnailUrl(PrefUtils.getString("instagramProfilePicture", ""));
                items.add(0, data);
            } else {
                // Signed out, the list is just the login tile, whose name onItemClick checks.
                MediaData data = new MediaData();
                data.setName(getResources().getString(R.string.album_web_login));
                items.add(data);
            }
            handler.obtainMessage(2306, items).sendToTarget();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // The first tile is the login tile when its name is the login string; otherwise it is
            // the profile tile and asks to sign out.
            if (getResources().getString(R.string.album_web_login).equals(mediaItems.get(position).getName())) {
                activity.openShareLogin(1948);
            } else {
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setMessage(R.string.dialog_logout_instagram);
                dialog.setListener(new ConfirmCallback() {
                    @Override
                    public void onButtonClick(int optionId) {
                        switch (optionId) {
                            // cancel
                            case 0:
                                dialog.dismiss();
                                break;
                            // confirm logout
                            case 1:
                                dialog.dismiss();
                                // Clearing the name and zeroing the expiry makes loadMedia's token
                                // check fail, so the reload posts only the login tile.
                                PrefUtils.putString("instagramName", "");
                                PrefUtils.putLong("instagramTokenExpires", 0L);
                                instagramSession.logout();
                                loadMedia();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // The position indexes mediaItems with the first tile included.
            activity.openPreview((ArrayList<MediaData>) mediaItems, position);
        }
    }

    @Override
    public void setMediaList(ArrayList<MediaData> mediaItems) {
        // Refilled in place, then each item runs through reorderSelected so mediaList holds the
        // selected ones.
        this.mediaItems.clear();
        this.mediaItems.addAll(mediaItems);
        for (int i = 0; i < mediaItems.size(); i++) {
            reorderSelected(mediaItems.get(i));
        }
        mediaAdapter.notifyDataSetChanged();
        if (mediaList != null) {
            activity.updateTabLabel(keyword, mediaList.size());
        }
    }

    /**
     * Selected items move to the end of mediaList (removed, then appended, so none appears twice),
     * and unselected ones are removed; with [A, B] and B unselected, the result is [A].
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
        // Each thumbnail is found by its media path as tag and its drawable cleared before the
        // fragment goes.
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

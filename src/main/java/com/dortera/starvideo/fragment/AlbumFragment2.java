/*
 * Shows a grid of media folders scanned from the device. After a tap on a folder it shows the
 * photos or videos inside that folder, and it tracks selected items in the shared mediaList.
 * startLoading starts a GridLoadThread; loadMedia fills albums and posts 2306, and handleMessage
 * then redraws the folder adapter or shows the empty layout. The grid swaps between
 * AlbumListAdapter2 and a fresh AlbumMediaAdapter, and the loadable flag records which one is
 * showing, so a tap either opens a folder or means back or preview. Both adapters read albums and
 * mediaItems straight from this fragment.
 */
package com.dortera.starvideo.fragment;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.starvideo.screens.AlbumDeviceActivity;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.filmorago.view.RecyclingImageView;
import com.cydalin.utils.file.FolderInfo;
import com.cydalin.utils.file.MediaScanner;
import com.cydalin.utils.imagecache.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment2 extends GridFragment {

    public AlbumFragment2() {
        // loaded stays false until startLoading really starts a scan, so loadData scans at most
        // once per instance.
        loaded = false;
    }

    /**
     * While the folder list is showing (loadable true), a valid position opens that folder.
     * Otherwise position 0 returns to the folder list and any other position opens the preview at
     * that index.
     */
    public void selectAlbum(int position) {
        if(loadable && albums!=null && albums.size()>position && position>=0){
            loadable = false;
            mediaItems = albums.get(position).getMediaDataList();
            // A null list is replaced with an empty one so the back entry can still be inserted.
            if(mediaItems == null) {
                mediaItems = new ArrayList<MediaData>();
            }
            // Prepend an empty entry that is shown as the back item, unless one is already there
            if(mediaItems.size()==0||(mediaItems.get(0).getPath()!=null && !"".equals(mediaItems.get(0).getPath()))){
                // An entry at index 0 with a null or empty path already counts as the back entry,
                // so reopening does not add a second one.
                mediaItems.add(0, new MediaData());
            }
            // A new media adapter is built each time a folder opens, while the folder adapter is
            // kept and reattached on back.
            mediaAdapter = new AlbumMediaAdapter(this);
            gridView.setAdapter(mediaAdapter);
        } else {
            // Inside a folder, the first item goes back to the folder list
            if (position == 0) {
                if (albumAdapter != null) {
                    // Setting loadable back to true makes the next tap open a folder again.
                    loadable = true;
                    gridView.setAdapter(albumAdapter);
                }
            } else {
                // Positions count the back entry, so tapping cell 3 passes index 3, the third real
                // item, together with the full list that still holds the back entry.
                activity.openPreview((ArrayList<MediaData>)mediaItems, position);
            }
        }
    }

    @Override
    public List<MediaData> getMediaList() {
        return mediaList;
    }

    @Override
    public int getSelectedCount() {
        // The count is the size of mediaList, which updateSelection keeps in step with each item's
        // selected flag; it is 0 when mediaList is absent.
        if(mediaList != null) {
            return mediaList.size();
        }
        return 0;
    }

    @Override
    public boolean handleMessage(Message message) {
        super.handleMessage(message);
        // The superclass sees every message first; only 2306 is handled here, and true is returned
        // for any message.
        switch(message.what) {
            // folder scan finished
            case 2306:
                hideProgress();
                // When folders were found, the adapter redraws from albums and the grid scrolls to
                // the top. Otherwise the empty layout appears, and its icon is tagged with the
                // keyword and forwards clicks to the activity.
                if(albums != null && albums.size() > 0){
                    albumAdapter.notifyDataSetChanged();
                    gridView.setSelection(0);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    // Only typeLocalPhoto gets photo wording; any other keyword gets video
                    // wording.
                    if("typeLocalPhoto".equals(keyword)){
                        emptyText.setText(R.string.no_resource_photo);
                        emptyIcon.setImageResource(R.drawable.no_photo_selector);
                    } else {
                        emptyText.setText(R.string.no_resource_video);
                        emptyIcon.setImageResource(R.drawable.no_video_selector);
                    }
                    emptyIcon.setTag(keyword);
                    emptyIcon.setOnClickListener(activity);
                }
                break;
        }
        return true;
    }

    @Override
    public void setMediaList(ArrayList<MediaData> alist) {
        // Replaces the contents of mediaItems in place, so adapters reading that list see the new
        // items. It then runs each item through updateSelection so mediaList matches their flags,
        // and refreshes the grid and tab count.
        if(mediaItems != null) {
            mediaItems.clear();
        } else {
            mediaItems = new ArrayList<MediaData>();
        }
        mediaItems.addAll(alist);
        for(int i=0;i<alist.size();i++){
            updateSelection(alist.get(i));
        }
        if(mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
        if(activity != null && mediaList != null){
            activity.updateTabLabel(keyword, mediaList.size());
        }
    }

    void updateSelection(MediaData mediadata) {
        if(mediadata != null && mediaList != null){
            // Selected items are moved to the end of the list
            if(mediadata.isSelected()){
                // Removing before adding keeps an item from appearing twice: with mediaList [A, B]
                // and A selected again, the result is [B, A].
                mediaList.remove(mediadata);
                mediaList.add(mediadata);
            } else {
                mediaList.remove(mediadata);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Grid cells are found by the thumbnail-path tags the adapters set, and their drawables
        // are cleared so no cell holds a bitmap after destruction.
        if(albums != null){
            for(int i=0;i<albums.size();i++){
                RecyclingImageView imageview = (RecyclingImageView)gridView.findViewWithTag(albums.get(i).getThumbnailPath());
                if(imageview != null) {
                    imageview.setImageDrawable(null);
                }
            }
        }
        if(mediaItems != null){
            for(int j=0;j<mediaItems.size();j++){
                RecyclingImageView imageview1 = (RecyclingImageView)gridView.findViewWithTag(mediaItems.get(j).getThumbnailPath());
                if(imageview1 != null) {
                    imageview1.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onLoadFailed(ImageRequest imagerequest) {
    }

    @Override
    protected void loadData() {
        super.loadData();
        if(!loaded) {
            startLoading();
        }
    }
    @Override
    public void startLoading() {
        // A scan starts only when the folder list exists and is still empty, and the empty layout
        // is hidden while it runs.
        if(albums != null && albums.size() == 0){
            emptyLayout.setVisibility(View.GONE);
            loader = new GridLoadThread(this);
            loader.start();
            loaded = true;
        }
    }
    @Override
    protected void loadMedia() {
        // 2308 is posted before the scan and 2306 after it; with no handler the scan still runs
        // but nothing is notified.
        if(handler!=null)
            handler.sendEmptyMessage(2308);
        if("typeLocalPhoto".equals(keyword)){
            // albums is replaced by the scanner's list rather than filled, and the album adapter
            // reads fragment.albums, so it sees the new list once notified.
            albums = MediaScanner.loadImageFolders(activity);
        } else {
            albums = MediaScanner.loadVideoFolders(activity);
        }
        if(handler!=null)
            handler.sendEmptyMessage(2306);
        return;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The hosting context must be an AlbumDeviceActivity, or this cast throws
        // ClassCastException.
        activity = (AlbumDeviceActivity) context;
        // Starting with an empty list puts the fragment in the state startLoading needs to begin a
        // scan.
        albums = new ArrayList<FolderInfo>();
        albumAdapter = new AlbumListAdapter2(this);
        gridView.setAdapter(albumAdapter);
        emptyLayout = findView(R.id.no_resource_layout);
        emptyText = (TextView)findView(R.id.no_resource_text);
        emptyIcon = (ImageView)findView(R.id.no_resource_icon);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        selectAlbum(i);
    }

    /**
     * Scanned folders, read by both adapters and replaced wholesale by loadMedia.
     */
    List<FolderInfo> albums;
    AlbumDeviceActivity activity;
    private AlbumListAdapter2 albumAdapter;
    private AlbumMediaAdapter mediaAdapter;
    /**
     * Items of the open folder with the back entry at index 0, read directly by AlbumMediaAdapter.
     */
    List<MediaData> mediaItems;
    private View emptyLayout;
    private TextView emptyText;
    private ImageView emptyIcon;
    private boolean loaded;

}

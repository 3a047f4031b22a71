/*
 * Lists the mall resources of one type, loaded by a MallListThread and shown in a horizontal
 * RecyclerView through MallAdapter; MallHandler receives message 0 on success and 6 on failure. It
 * binds to MallService and registers itself as a DownloadListener2 on the returned DownloadBinder.
 * Download start, progress and finish callbacks are matched to list items by key, update the
 * item's progress and size, and post message 2 carrying the item index to the handler. Image loads
 * post message 1 carrying the ImageRequest, and onDestroy removes the listener and unbinds the
 * service.
 */
package com.dortera.starvideo.small.mall2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.shizhefei.a.b;
import com.dortera.starvideo.small.download.DownloadBinder;
import com.dortera.starvideo.small.download.DownloadListener2;
import com.dortera.starvideo.small.download.MallService;
import com.dortera.starvideo.small.mall.MallListThread;
import com.dortera.starvideo.small.mall.MallLoadListener;
import com.dortera.starvideo.small.mall.ResourceInfo;
import com.dortera.starvideo.small.mall.ResourceState;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.ProgressView;
import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城列表
 *
 */
public class MallFragment extends b implements View.OnClickListener,
        DownloadListener2, LoadCallback {

    /**
     * Read from intent_type and passed to MallListThread; the value "featured" lets every download
     * id past the group-id filter in the listener methods.
     */
    private String type;
    private RecyclerView recyclerView;
    ProgressView progressView;
    View retryLayout;
    Activity activity;
    /**
     * Assigned in the list thread's callback, so it stays null until loading succeeds; each
     * download callback here checks for null and emptiness first.
     */
    ArrayList<ResourceInfo> resources;
    Map<Integer, Bitmap> bitmaps; // 缓存图片
    DownloadBinder binder;
    MallHandler handler;
    MallAdapter adapter;
    Map<Integer, ResourceState> states;

    /**
     * 绑定MallService
     */
    private ServiceConnection mallConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof DownloadBinder) {
                binder = (DownloadBinder) iBinder;
                Log.d("MallDebug", "mMallBinder=mallFragment==>" + binder.hashCode());

                binder.addListener(MallFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    private ServiceConnection billingConnection= new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


    @Override
    protected void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        a(R.layout.store_mall_fragment_item);

        type = getArguments().getString("intent_type");

        progressView = (ProgressView) b(R.id.progress);
        retryLayout = b(R.id.retry_layout);
        View retryText = b(R.id.pic_retry);
        retryText.setOnClickListener(this);
        recyclerView = (RecyclerView) b(R.id.recycler_view);
        activity = getActivity();
        bitmaps = new HashMap<>();

        // Created before the list thread starts, because both load callbacks post to it.
        handler = new MallHandler(this, this); // 主线程Handler
        states = new HashMap<>();
        new MallListThread(type, new MallLoadListener() {
            @Override
            public void onLoaded(ArrayList<?> list) {
                // Unchecked cast: the listener receives ArrayList<?> and this class treats its
                // elements as ResourceInfo.
                resources = (ArrayList<ResourceInfo>) list;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(6);
            }
        }).start();

        // Binding comes last in setup; download callbacks that arrive before the list has loaded
        // are dropped by the null checks in the listener methods.
        bindMallService();
    }

    /**
     * 绑定mall下载service
     */
    private void bindMallService() {
        Intent intent = new Intent(activity, MallService.class);
        activity.bindService(intent, mallConnection, Context.BIND_AUTO_CREATE);
    }

    final void bindBillingService() {
        // Binds by action name, limited to the com.android.vending package through setPackage;
        // billingConnection ignores both callbacks.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void e() {
        super.e();

        // Does nothing until both the list has loaded and the binder has connected.
        if ( (resources != null) && (resources.size() > 0)) {
            for (int i = 0; i < resources.size(); i++) {
                ResourceInfo item = resources.get(i);

                // Download ids are "1" followed by the item key; each item still running has its
                // progress reset to 0 and its index posted as message 2.
                if ( (binder != null) && binder.isRunning("1" + item.getKey())) {
                    item.setProgress(0);
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = i;
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void onProgress(String id, int current, long total, int width, int height) {
        // Accepts the id when the type is "featured" or when it starts with "1" plus the first
        // item's group id, e.g. group "g7" accepts "1g7|clip.mp4". Stripping the "1" then leaves a
        // value comparable with getKey.
        if ( (resources != null) && (resources.size() > 0)
                && ( (type.equals("featured") || (id.startsWith("1" + resources.get(0).getGroupId() + "")) ))) {
            id = id.substring("1".length(), id.length());

            for (int i=0; i<resources.size(); i++) {
                ResourceInfo item = resources.get(i);
                if (id.equals(item.getKey())) {
                    // Fraction done, e.g. 250 of 1000 gives 0.25; a total of 0 gives Infinity or
                    // NaN from float division.
                    item.setProgress(current * 1.0f / total);
                    item.setSize(width, height);

                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = i;
                    handler.sendMessage(message);

                    // Only the first item with a matching key is updated.
                    break;
                }
            }
        }
    }

    @Override
    public void onSpeed(String id, int startPosition, long totalSize, int networkType, int p4) {
    }

    @Override
    public void onStart(String id) {
        // Same filter and prefix handling as onProgress, but progress returns to -1 so the item no
        // longer shows a fraction.
        if ( (resources != null) && (resources.size() > 0)
                && ( (type.equals("featured") || (id.startsWith("1" + resources.get(0).getGroupId() + "")) ))) {
            id = id.substring("1".length(), id.length());

            for (int i=0; i<resources.size(); i++) {
                ResourceInfo item = resources.get(i);
                if (id.equals(item.getKey())) {
                    item.setProgress(-1);

                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = i;
                    handler.sendMessage(message);
                    break;
                }
            }
        }

    }

    @Override
    public void onFinish(String id) {
        // Matches like onStart; start and finish both leave progress at -1 for the matched item.
        if ( (resources != null) && (resources.size() > 0)
                && ( (type.equals("featured") || (id.startsWith("1" + resources.get(0).getGroupId() + "")) ))
                ){
            id = id.substring("1".length(), id.length());

            for (int i=0; i<resources.size(); i++) {
                ResourceInfo item = resources.get(i);
                if (id.equals(item.getKey())) {
                    item.setProgress(-1);

                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = i;
                    handler.sendMessage(message);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.pic_retry:// 重新获取列表
                // Repeats the initial list load for the same type, showing the progress view and
                // hiding retry while it runs.
                progressView.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                new MallListThread(type, new MallLoadListener() {
                    @Override
                    public void onLoaded(ArrayList<?> list) {
                        resources = (ArrayList<ResourceInfo>) list;
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(6);
                    }
                }).start();

                break;
        }
    }

    void updateAdapter(Message msg) {
        ImageRequest request = (ImageRequest) msg.obj;

        // Uses the request's priority as the adapter position, so image requests must carry their
        // row index as priority.
        adapter.notifyItemChanged(request.getPriority());
    }

    final void showList() {
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // A new adapter is built on each call, and the item animator is removed so the message-2
        // row updates redraw without change animations.
        adapter = new MallAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(activity);
        linearlayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(linearlayoutManager);
    }

    @Override
    public void onLoadSuccess(ImageRequest task) {
        // Hands the finished request to the handler as message 1 instead of updating the adapter
        // inside the callback.
        Message message = handler.obtainMessage(1);
        message.obj = task;
        handler.sendMessage(message);
    }

    @Override
    public void onLoadFailed(ImageRequest task) {

    }

    @Override
    public void g() {

    }

    @Override
    public void onDestroy() {
        // Removes the listener before unbinding, so the binder stops calling back into this
        // fragment; unbindService runs only when activity was captured in b().
        if (binder != null) {
            binder.removeListener(this);
        }
        if (activity != null) {
            activity.unbindService(mallConnection);
        }
        super.onDestroy();
    }

}

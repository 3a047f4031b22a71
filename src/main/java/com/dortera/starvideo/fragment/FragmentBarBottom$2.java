package com.dortera.starvideo.fragment;

import android.os.Message;

import com.cydalin.utils.imagecache.ImageRequest;
import com.cydalin.utils.imagecache.LoadCallback;

/**
 * Hands finished image loads to the fragment's handler as message 36869, with the request in obj.
 */
class FragmentBarBottom$2 implements LoadCallback {
    final FragmentBarBottom outer;

    FragmentBarBottom$2(FragmentBarBottom _outer) {
        this.outer = _outer;
    }

    @Override
    public void onLoadSuccess(ImageRequest request) {
        Message msg = this.outer.handler.obtainMessage(36869);
        msg.obj = request;
        // Sent through the handler so the result is processed on that handler's thread, not the
        // loader's.
        this.outer.handler.sendMessage(msg);
    }

    @Override
    public void onLoadFailed(ImageRequest request) {
    }
}

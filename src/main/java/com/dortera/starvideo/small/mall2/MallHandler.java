/*
 * Turns numbered messages from background work into UI changes on a MallFragment, on the looper of
 * the thread that creates the handler. Messages are handled only while the weakly held fragment is
 * alive, yet most cases act through the strongly held one. Codes 3 and anything above 6 are
 * ignored.
 */
package com.dortera.starvideo.small.mall2;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.WindowToast;

import java.lang.ref.WeakReference;

class MallHandler extends Handler {
    final MallFragment fragment;
    /**
     * Only gates handling: once this reference is cleared, every message is dropped.
     */
    public WeakReference<MallFragment> fragmentRef;

    MallHandler(MallFragment fragment, MallFragment fragment2) {
        this.fragment = fragment;
        fragmentRef = new WeakReference<>(fragment2);
    }

    @Override
    public void handleMessage(Message message) {
        MallFragment currentFragment = fragmentRef.get();
        if (currentFragment != null) {
            switch (message.what) {
                case 0:
                    currentFragment.showList();
                    fragment.bindBillingService();
                    return;
                case 1:
                    currentFragment.updateAdapter(message);
                    return;
                case 2:
                    fragment.adapter.notifyItemChanged(message.arg1);
                    return;
                case 4:
                    WindowToast.makeTextRes(this.fragment.activity, R.string.common_net_error, 2000).show();
                    return;
                case 5:
                    fragment.adapter.notifyDataSetChanged();
                    return;
                case 6:
                    fragment.progressView.setVisibility(View.GONE);
                    fragment.retryLayout.setVisibility(View.VISIBLE);
                    return;
                default:
                    break;
            }
        }
    }
}

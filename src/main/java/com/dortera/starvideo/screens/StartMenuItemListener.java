/*
 * Handles taps on the start screen's menu: each selection first moves the menu back by its own
 * distance, then runs the action for that position. Positions 0, 1 and 4 show a loading dialog
 * with the resource notice and open the activity's rate, like or desktop link. Position 3 shows a
 * plain loading dialog and creates a VersionChecker with the activity's handler. Each action is
 * logged to the tracker under the Home category.
 */
package com.dortera.starvideo.screens;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.view.OnPositionSelectedListener;
import com.cydalin.filmorago.view.dialog.LoadingDialog;
import com.cydalin.utils.file.VersionChecker;

final class StartMenuItemListener implements OnPositionSelectedListener {
    final StartActivity activity;

    StartMenuItemListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionSelected(int position) {
        // The menu moves for every position, including ones with no action such as 2.
        this.activity.menuView.moveBy(-this.activity.menuView.getDistance());
        switch (position) {
            case 0:
                // Each action replaces activity.loadingDialog with a new dialog, so the activity
                // holds only the latest one.
                this.activity.loadingDialog = new LoadingDialog(this.activity);
                this.activity.loadingDialog.setNoticeText(R.string.check_update_get_resource);
                this.activity.loadingDialog.show();
                this.activity.openLink("Rate_Link");
                trackerpro.trackEvent("Home", "rate");
                return;
            case 1:
                this.activity.loadingDialog = new LoadingDialog(this.activity);
                this.activity.loadingDialog.setNoticeText(R.string.check_update_get_resource);
                this.activity.loadingDialog.show();
                this.activity.openLink("Like_Link");
                trackerpro.trackEvent("Home", "like");
                return;
            case 3:
                this.activity.loadingDialog = new LoadingDialog(this.activity);
                this.activity.loadingDialog.show();
                // The checker is built with the activity's handler and kept on the activity as
                // updateDownloader.
                this.activity.updateDownloader = new VersionChecker(this.activity, this.activity.handler);
                this.activity.updateDownloader.release();
                trackerpro.trackEvent("Home", "upgrade");
                return;
            case 4:
                this.activity.loadingDialog = new LoadingDialog(this.activity);
                this.activity.loadingDialog.setNoticeText(R.string.check_update_get_resource);
                this.activity.loadingDialog.show();
                this.activity.openLink("Desktop_Link");
                trackerpro.trackEvent("Home", "desktop");
                return;
            default:
                break;
        }
    }
}

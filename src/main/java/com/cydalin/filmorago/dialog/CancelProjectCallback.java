/*
 * Handles the two buttons of a confirm dialog about leaving the current project. Button 0 only
 * closes the dialog. Button 1, shown from MainActivity with a live RenderService, saves the
 * project's duration text and refreshes its entry, then stops rendering, clears all clips and
 * resets the theme. It always opens the start screen afterwards. With no service, it logs an error
 * instead of saving.
 */
package com.cydalin.filmorago.dialog;

import android.app.Activity;

import com.dortera.starvideo.base.ActivityNavigator;
import com.dortera.starvideo.screens.MainActivity;
import com.dortera.starvideo.screens.StartActivity;
import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.panel.PanelHelper;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.utils.database.DatabaseManager;
import com.cydalin.utils.log.AppLog;

final class CancelProjectCallback implements ConfirmCallback {
    final Activity activity;
    final ConfirmDialog dialog;

    CancelProjectCallback(Activity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(int button) {
        // Button values other than 0 and 1 do nothing, and the dialog stays open.
        switch (button) {
            case 0:
                this.dialog.dismiss();
                break;
            case 1:
                Activity activity = this.activity;
                if ((activity instanceof MainActivity)) {
                    MainActivity mainActivity = (MainActivity) activity;
                    RenderService renderService = RenderService.getInstance();
                    if (renderService != null) {
                        // The stream duration is widened to long before being multiplied by 1000,
                        // so large values cannot overflow int. For example, 12 becomes 12000
                        // before it is formatted.
                        DatabaseManager.getInstance().updateProjectModifyTime(mainActivity.getProjectPath2(), ShareUtils.formatDuration((long) renderService.getStreamDuration() * 1000L));
                        PanelHelper.updateProject(mainActivity.getProjectPath2(), false);
                        // The project is saved before rendering stops and clips are cleared, while
                        // the service still holds the duration it reports.
                        renderService.stopRendering();
                        renderService.clearAllClips();
                        ToolbarActions.resetThemeAndRender();
                    } else {
                        AppLog.error("buttons", "showWelCome RenderService null ");
                    }
                }
                // Navigation runs for any activity type, not only MainActivity, and also when the
                // service was missing.
                ActivityNavigator.navigateTo(StartActivity.class);
                this.dialog.dismiss();
                break;
        }
    }
}

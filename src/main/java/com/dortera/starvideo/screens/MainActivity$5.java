/*
 * Confirm-dialog callback: choice 1 opens the album picker before closing the alert, and choice 0
 * just closes it. Both clear the activity's alertDialog reference, and any other choice leaves the
 * dialog open.
 */
package com.dortera.starvideo.screens;

import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;

class MainActivity$5 implements ConfirmCallback{
	final MainActivity activity;

	MainActivity$5(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onChoice(int choice)
	{
		switch (choice)
		{
			case 0:
				activity.alertDialog.dismiss();
				activity.alertDialog = null;
				break;
			case 1:
				ToolbarActions.openAlbumPicker(activity);

				activity.alertDialog.dismiss();
				activity.alertDialog = null;
				break;
		}

	}
}

/*
 * Confirm-dialog callback whose choices 0 and 1 both dismiss the activity's alert and null its
 * reference; any other choice is ignored.
 */
package com.dortera.starvideo.screens;

import com.cydalin.filmorago.view.dialog.ConfirmCallback;

class MainActivity$6 implements ConfirmCallback
{
	final MainActivity activity;

	MainActivity$6(MainActivity activity)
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
				activity.alertDialog.dismiss();
				activity.alertDialog = null;
				break;
		}

	}
}

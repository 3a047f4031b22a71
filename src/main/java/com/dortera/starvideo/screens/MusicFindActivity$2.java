package com.dortera.starvideo.screens;

import android.widget.CompoundButton;

class MusicFindActivity$2 implements CompoundButton.OnCheckedChangeListener{
	final MusicFindActivity activity;

	MusicFindActivity$2(MusicFindActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		if (activity.files == null) {
			return;
		}
		int i = 0;
		// Checking maps each index to its file path. Unchecking clears those indexes only if
		// allChecked is set, otherwise it just sets allChecked.
		if (isChecked)
		{
			while (i < activity.files.length)
			{
				activity.checkedPaths.put(Integer.valueOf(i), activity.files[i].getPath());
				i += 1;
			}
		}
		else if (activity.allChecked)
		{
			int count = activity.files.length;
			for (; i < count; i++) {
				activity.checkedPaths.remove(Integer.valueOf(i));
			}
		}
		else
		{
			activity.allChecked = true;
		}
		activity.adapter.notifyDataSetChanged();
	}
}

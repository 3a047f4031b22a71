/*
 * Keeps the activity's checkedPaths map, from row position to file path, and its select-all
 * checkbox in step with one row's checkbox.
 */
package com.dortera.starvideo.screens;

import android.widget.CompoundButton;

class MusicFileCheckListener implements CompoundButton.OnCheckedChangeListener {

    final MusicFileAdapter adapter;

    MusicFileCheckListener(MusicFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.setChecked(isChecked);
        // The position comes from the tag MusicFileAdapter set on the checkbox during binding.
        int position = (Integer) buttonView.getTag();
        if (isChecked) {
            adapter.activity.checkedPaths.put(position, adapter.activity.files[position].getPath());
            // Select-all turns on only once every row is checked: with 4 rows, checking the fourth
            // one does it.
            if (adapter.activity.checkedPaths.size() == adapter.getCount()) {
                adapter.activity.allChecked = true;
                adapter.activity.selectAllCheck.setChecked(true);
            }
        } else {
            adapter.activity.checkedPaths.remove(Integer.valueOf(position));
            // Unchecking any single row always clears select-all.
            adapter.activity.allChecked = false;
            adapter.activity.selectAllCheck.setChecked(false);
        }
    }

}

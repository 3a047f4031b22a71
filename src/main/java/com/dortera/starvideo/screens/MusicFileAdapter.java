/*
 * Binds the activity's files array to list rows, each showing a folder or media icon, the file
 * name, and a checkbox. The checkbox is checked when checkedPaths has a key equal to the row
 * position. A row view is inflated once and reused later through the MusicFileViewHolder kept in
 * its tag. Each bind attaches a new MusicFileCheckListener, which updates checkedPaths and the
 * select-all box when the user toggles the row.
 */
package com.dortera.starvideo.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.star.moviefx.R;

import java.io.File;

/**
 * 扫描到的文件在ListView上的Adapter
 */
class MusicFileAdapter extends BaseAdapter {


    final MusicFindActivity activity;

    MusicFileAdapter(MusicFindActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null array yields an empty list rather than an exception.
        return activity.files != null ? activity.files.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return activity.files != null ? activity.files[position] : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        File file = activity.files[position];
        MusicFileViewHolder musicFileViewHolder;
        // Only a fresh row is inflated and looked up; a recycled row gets its cached views back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_view_file_item, null);
            musicFileViewHolder = new MusicFileViewHolder(this);
            musicFileViewHolder.flagImage = (ImageView) convertView.findViewById(R.id.flag);
            musicFileViewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            musicFileViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(musicFileViewHolder);
        } else {
            musicFileViewHolder = (MusicFileViewHolder) convertView.getTag();
        }

        if (file != null) {
            if (file.isDirectory()) {
                musicFileViewHolder.flagImage.setImageResource(R.mipmap.music_folder_icon);
            } else {
                musicFileViewHolder.flagImage.setImageResource(R.mipmap.music_media_icon);
            }
            musicFileViewHolder.nameText.setText(file.getName());
            // The row position stored on the checkbox is what MusicFileCheckListener reads to know
            // which file was toggled.
            musicFileViewHolder.checkBox.setTag(position);
            if (activity.checkedPaths.containsKey(position)) {
                musicFileViewHolder.checkBox.setChecked(true);
            } else {
                musicFileViewHolder.checkBox.setChecked(false);
            }
            musicFileViewHolder.checkBox.setOnCheckedChangeListener(new MusicFileCheckListener(this));
        }
        return convertView;
    }

}

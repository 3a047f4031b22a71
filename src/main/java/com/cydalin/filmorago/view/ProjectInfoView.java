package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.MediaInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One saved project on the project page: its cover, its editable name, its duration and date, and
 * buttons whose taps reach the click type listener as 0 play, 1 edit, 2 share and 3 delete. A tap
 * on the cover plays when the project has a video, and edits it otherwise.
 */
public class ProjectInfoView extends RelativeLayout implements View.OnClickListener {
    private final RecyclingImageView coverView;
    private final ImageView playView;
    private final EditText nameEdit;
    private final TextView durationText;
    private final TextView dateText;
    private MediaInfo projectData;
    private boolean playable = false;
    private OnProjectInfoLongClickListener clickTypeListener;

    public ProjectInfoView(Context context) {
        this(context, null);
    }

    public ProjectInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_project_info, this, true);
        coverView = (RecyclingImageView) findViewById(R.id.project_cover);
        playView = (ImageView) findViewById(R.id.project_play);
        nameEdit = (EditText) findViewById(R.id.myproject_name);
        durationText = (TextView) findViewById(R.id.project_duration_text);
        dateText = (TextView) findViewById(R.id.project_date_text);
        coverView.setOnClickListener(this);
        playView.setOnClickListener(this);
        findViewById(R.id.project_edit).setOnClickListener(this);
        findViewById(R.id.project_share).setOnClickListener(this);
        findViewById(R.id.project_delete).setOnClickListener(this);
    }

    /**
     * The name field carries the project as its tag, for the editor action that renames it. The
     * project keeps its duration text in checksum and its last change time in duration.
     */
    public void setProjectData(MediaInfo projectData) {
        this.projectData = projectData;
        nameEdit.setTag(projectData);
        durationText.setText(projectData.getChecksum());
        dateText.setText(projectData.getDuration() > 0 ? new SimpleDateFormat("d/MM/yyyy").format(new Date(projectData.getDuration())) : "");
    }

    public MediaInfo getProjectData() {
        return projectData;
    }

    public void setFlagText(String text) {
        nameEdit.setText(text);
    }

    /**
     * With a video the play button shows, drawn from the two bitmaps for its normal and pressed
     * states.
     */
    public void updateMode(boolean playable, Bitmap play, Bitmap playPressed) {
        this.playable = playable;
        if (playable) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), playPressed));
            states.addState(new int[0], new BitmapDrawable(getResources(), play));
            playView.setImageDrawable(states);
            playView.setVisibility(VISIBLE);
        } else {
            playView.setVisibility(GONE);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        coverView.setImageResource(resId);
    }

    public void setNameEditListeners(OnFocusChangeListener focusListener, TextView.OnEditorActionListener editorListener) {
        nameEdit.setOnFocusChangeListener(focusListener);
        nameEdit.setOnEditorActionListener(editorListener);
    }

    public void setOnClickTypeListener(OnProjectInfoLongClickListener listener) {
        this.clickTypeListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickTypeListener == null) {
            return;
        }
        int type;
        switch (v.getId()) {
            case R.id.project_edit:
                type = 1;
                break;
            case R.id.project_share:
                type = 2;
                break;
            case R.id.project_delete:
                type = 3;
                break;
            case R.id.project_play:
                type = 0;
                break;
            default:
                type = playable ? 0 : 1;
                break;
        }
        clickTypeListener.onProjectInfoLongClick(this, type);
    }
}

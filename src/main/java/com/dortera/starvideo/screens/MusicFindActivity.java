/*
 * Lets the user browse external storage for audio files or scan for them, then returns the found
 * paths to the caller. loadFiles lists the current directory through AudioFileFilter, and the list
 * view shows that array. Tapping a folder enters it, and the up row moves to its parent. The find
 * button starts a MusicFileScanThread and a FileFindDialog, which handleMessage updates for
 * messages 1536–1538. Closing the dialog with any action except 3 returns the paths in foundFiles
 * as the findList extra.
 */
package com.dortera.starvideo.screens;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortera.starvideo.base.BaseActivity;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.filmorago.view.dialog.FileFindDialog;
import com.cydalin.filmorago.view.dialog.FileFindListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MusicFindActivity
		extends BaseActivity
		implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, FileFindListener
{
	MusicFileAdapter adapter;
	/**
	 * Set by a tap on the select-all box, or by an uncheck that arrives while it is false;
	 * SelectAllCheckListener removes entries on uncheck only when it is true.
	 */
	boolean allChecked = false;
	private Button findButton;
	/**
	 * Scan results: the count is shown when the scan ends, and the entries' paths form the
	 * returned findList.
	 */
	HashSet<MusicFileEntry> foundFiles = new HashSet<>();
	Handler handler;
	private TextView cancelButton;
	private String currentPath;
	/**
	 * Current directory listing, indexed by list position; listFiles returns null when the path
	 * cannot be listed.
	 */
	File[] files;
	/**
	 * Checked rows keyed by their index in files, so keys refer to the listing that was current
	 * when they were added.
	 */
	Map<Integer, String> checkedPaths;
	CheckBox selectAllCheck;
	private FileFindDialog progressDialog;
	private ListView listView;
	private TextView pathText;
	/**
	 * Set to true when the dialog reports action 3; no method here clears it.
	 */
	boolean stopRequested = false;
	private View upLayout;

	public MusicFindActivity() {}

	@Override
	protected void bindListeners()
	{
		super.bindListeners();
		upLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		findButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		selectAllCheck.setOnClickListener(this);
		selectAllCheck.setOnCheckedChangeListener(new SelectAllCheckListener(this));
	}

	@Override
	protected void initData()
	{
		// Browsing starts at the external storage root; loadFiles writes pathText, so initViews
		// must have run first.
		currentPath = Environment.getExternalStorageDirectory().getPath();
		loadFiles();
		checkedPaths = new HashMap<>();
		adapter = new MusicFileAdapter(this);
		listView.setAdapter(adapter);
		handler = new Handler(this);
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_find);
		pathText = ((TextView)findViewById(R.id.button_up));
		upLayout = findViewById(R.id.button_up_layout);
		selectAllCheck = ((CheckBox)findViewById(R.id.top_button_check));
		listView = ((ListView)findViewById(R.id.list_view));
		findButton = ((Button)findViewById(R.id.button_find));
		cancelButton = ((TextView)findViewById(R.id.button_cancel));
	}

	private void loadFiles()
	{
		if (currentPath == null) {
			return;
		}
		// The filter keeps directories and any name ShareUtils.isAudio accepts, and pathText shows
		// the directory just listed.
		files = new File(currentPath).listFiles(new AudioFileFilter(this));
		pathText.setText(currentPath);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_cancel:
				finish();
				return;
			case R.id.top_button_check:
				// Records a click on the select-all box. SelectAllCheckListener reads this flag when
				// the box is unchecked.
				allChecked = true;
				return;
			case R.id.button_up_layout:
			{
				File file = new File(currentPath);
				if (file != null)
				{
					// Reaching /storage disables the up row. getParent returns null at the
					// filesystem root, and then the old path is restored below.
					currentPath = file.getParent();
					if ("/storage".equals(currentPath))
					{
						upLayout.setEnabled(false);
						upLayout.findViewById(R.id.button_up_img).setEnabled(false);
					}
					if (currentPath != null)
					{
						// Unchecking fires SelectAllCheckListener while files still holds the old
						// listing, before loadFiles replaces it.
						selectAllCheck.setChecked(false);
						loadFiles();
						adapter.notifyDataSetChanged();
						break;
					}
					// no parent directory: stay where we are
					currentPath = file.getPath();
				}
				break;
			}
			case R.id.button_find:
				// Each press starts a new scan thread and a new dialog, and onFindAction receives
				// the dialog's actions.
				new MusicFileScanThread(this).start();
				progressDialog = new FileFindDialog(this);
				progressDialog.setListener(this);
				progressDialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Any row tap re-enables the up row, but only directories change currentPath and reload
		// the list.
		File file = files[position];
		upLayout.setEnabled(true);
		upLayout.findViewById(R.id.button_up_img).setEnabled(true);
		if ((file != null) && (file.isDirectory()))
		{
			currentPath = file.getPath();
			selectAllCheck.setChecked(false);
			loadFiles();
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}

	@Override
	public boolean handleMessage(Message message)
	{
		// 1536 shows the path in message.obj, while 1537 and 1538 switch the button to OK and show
		// the found count. 1538 also drops pending 1536 updates so they cannot overwrite that
		// count.
		switch (message.what)
		{
		default:
			return false;
		case 1536:
			String path = (String)message.obj;
			if (progressDialog != null) {
				progressDialog.setFilePath(path);
			}
			break;
		case 1537:
			progressDialog.setButtonText(R.string.common_ok);
			String str1 = getString(R.string.found_file, new Object[] { Integer.valueOf(foundFiles.size()) });
			if (progressDialog != null) {
				progressDialog.setFilePath(str1);
			}
			return false;
		case 1538:
			handler.removeMessages(1536);
			progressDialog.setButtonText(R.string.common_ok);
			String str2 = getString(R.string.found_file, new Object[] { Integer.valueOf(foundFiles.size()) });

			if (progressDialog != null) {
				progressDialog.setFilePath(str2);
			}
			return false;
		}
		return false;
	}

	@Override
	public void onFindAction(int action, Dialog dialog)
	{
		// Action 3 only sets stopRequested and leaves the dialog open. Any other action closes it
		// and returns every found path, even an empty list, as RESULT_OK (-1).
		if (action == 3)
		{
			stopRequested = true;
			return;
		}
		progressDialog.dismiss();
		Intent intent = new Intent();
		ArrayList<String> paths = new ArrayList<>();

		for (MusicFileEntry entry : foundFiles)
			paths.add(entry.path);
		intent.putStringArrayListExtra("findList", paths);
		setResult(-1, intent);
		finish();
	}

	static class AudioFileFilter implements FilenameFilter
	{
		final MusicFindActivity activity;

		AudioFileFilter(MusicFindActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public boolean accept(File dir, String name)
		{
			// The full path is rebuilt from dir and name to test isDirectory, so folders stay
			// visible whatever their names.
			String path = dir.getPath() + File.separator + name;
			return (new File(path).isDirectory()) || (ShareUtils.isAudio(name));
		}
	}

	/**
	 * Keeps checkedPaths in step with the select-all box. Checking maps every index in files to
	 * its path, so three files give keys 0, 1 and 2. Unchecking removes those keys only when
	 * allChecked is set, and otherwise sets allChecked so a later uncheck clears them. The list is
	 * redrawn in every case except a null listing.
	 */
	static class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener{
		final MusicFindActivity activity;

		SelectAllCheckListener(MusicFindActivity activity)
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
}

/*
 * Music picker with three tabbed lists (own, local, more), each a MusicChooseFragment keyed by a
 * type string and held in a ViewPager. initData builds the fragments, seeds musicPath from the
 * project's current music clip and opens the matching tab. It uses views found in initViews, so
 * initViews must run first. Tab buttons move the pager, and page changes drive button selection
 * through selectTab. onNextClicked sends musicPath on to MusicTrimActivity, and paths returned
 * with a findList extra are added to the local tab.
 */
package com.dortera.starvideo.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortera.starvideo.base.BaseActivity2;
import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.fragment.MusicChooseFragment;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.view.WindowToast;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.MediaPaths;

import java.util.ArrayList;
import java.util.List;

public class MusicChooseActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private final String TAG = MusicChooseActivity.class.getSimpleName();
	private Button localMusicButton;
	private TextView cancelButton;
	private Button moreMusicButton;
	private TextView nextButton;
	private Button ownMusicButton;
	private ViewPager viewPager;
	/**
	 * An empty string means no music is chosen; onNextClicked then just closes the screen.
	 */
	private String musicPath = "";
	private MusicChoosePagerAdapter adapter;
	/**
	 * List order matches the tabs: 0 own, 1 local, 2 more. onActivityResult depends on index 1 and
	 * onNextClicked on adapter item 2.
	 */
	List<MusicChooseFragment> fragments;

	public MusicChooseActivity() {}

	@Override
	protected void bindListeners()
	{
		cancelButton.setOnClickListener(this);
		ownMusicButton.setOnClickListener(this);
		localMusicButton.setOnClickListener(this);
		moreMusicButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position)
	{
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	protected void initData()
	{
		fragments = new ArrayList<>();
		MusicChooseFragment ownFragment = new MusicChooseFragment();
		ownFragment.setKeyword("typeOwnMusic");
		MusicChooseFragment localFragment = new MusicChooseFragment();
		localFragment.setKeyword("typeLocalMusic");
		MusicChooseFragment moreFragment = new MusicChooseFragment();
		moreFragment.setKeyword("typeMoreMusic");
		fragments.add(ownFragment);
		fragments.add(localFragment);
		fragments.add(moreFragment);
		// With no music clip in the project, musicPath stays empty and the own tab opens.
		NativeClip musicClip = NativeInterface.getMusicClipFromProject();
		if (musicClip != null) {
			musicPath = musicClip.getMediaPath();
		} else {
			musicPath = "";
		}
		adapter = new MusicChoosePagerAdapter(this, fragmentManager);
		viewPager.setAdapter(adapter);
		// music outside the bundled music folder opens on the local tab
		if ((!musicPath.contains(MediaPaths.getMusicDir())) && (!"".equals(musicPath)))
		{
			viewPager.setCurrentItem(1);
			selectTab(1);
		}
		else
		{
			viewPager.setCurrentItem(0);
			selectTab(0);
		}
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_music_choose);
		cancelButton = ((TextView)findViewById(R.id.button_cancel));
		nextButton = ((TextView)findViewById(R.id.button_next));
		ownMusicButton = ((Button)findViewById(R.id.music_own));
		localMusicButton = ((Button)findViewById(R.id.music_local));
		moreMusicButton = ((Button)findViewById(R.id.music_more));
		viewPager = ((ViewPager)findViewById(R.id.view_pager_music));
		// A limit of three pages on each side keeps all three fragments alive, so switching tabs
		// does not rebuild their lists.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View view)
	{
		// Tab buttons only move the pager; onPageSelected then updates the button selection, so a
		// tap and a swipe end in the same state.
		switch (view.getId())
		{
			case R.id.button_cancel:
				finish();
				break;
			case R.id.music_own:
				viewPager.setCurrentItem(0);
				break;
			case R.id.music_local:
				viewPager.setCurrentItem(1);
				break;
			case R.id.music_more:
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. For request code 1792, a non-empty findList extra is passed to
		// the local tab's addLocalMusic.
		if (resultCode == -1) {
			switch (requestCode) {
				case 1792:
					ArrayList<String> findList = data.getStringArrayListExtra("findList");
					if ((findList != null) && (findList.size() > 0)) {
						fragments.get(1).addLocalMusic(findList);
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty path closes the screen. A path starting with http while the more tab is still
	 * downloading shows a two-second toast and stays put. Otherwise MusicTrimActivity opens with
	 * the path and the caller's type.
	 */
	public void onNextClicked(String type)
	{
		String str = getMusicPath();
		if ("".equals(str))
		{
			finish();
			return;
		}
		if (getMusicPath().startsWith("http") && ((MusicChooseFragment)adapter.getItem(2)).isDownloading() && !isFinishing())
		{
			WindowToast.makeTextRes(this, R.string.music_downloading, 2000).show();
			return;
		}
		openMusicTrim(str, type);
	}

	public void openMusicTrim(String sourceUrl, String type)
	{
		// The path and type travel as sourceUrl and type extras, and this screen is not finished,
		// so it stays on the back stack.
		Intent intent = new Intent( this, MusicTrimActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("sourceUrl", sourceUrl);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public String getMusicPath()
	{
		return musicPath;
	}

	public void setMusicPath(String path)
	{
		musicPath = path;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WSApplication.getInstance().setActivityDestroyed(true);
	}

	/**
	 * Positions outside 0–2 leave every button's selection unchanged.
	 */
	public void selectTab(int position) {
		switch (position) {
			case 0:
				ownMusicButton.setSelected(true);
				localMusicButton.setSelected(false);
				moreMusicButton.setSelected(false);
				return;
			case 1:
				ownMusicButton.setSelected(false);
				localMusicButton.setSelected(true);
				moreMusicButton.setSelected(false);
				return;
			case 2:
				ownMusicButton.setSelected(false);
				localMusicButton.setSelected(false);
				moreMusicButton.setSelected(true);
				break;
		}
	}
}

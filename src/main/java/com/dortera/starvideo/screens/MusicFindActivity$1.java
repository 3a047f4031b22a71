package com.dortera.starvideo.screens;

import com.cydalin.filmorago.share.ShareUtils;

import java.io.File;
import java.io.FilenameFilter;

class MusicFindActivity$1 implements FilenameFilter
{
	final MusicFindActivity activity;

	MusicFindActivity$1(MusicFindActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		String path = dir.getPath() + File.separator + name;
		// Accepts directories so browsing can descend, plus any file whose name is a supported
		// audio type.
		return (new File(path).isDirectory()) || (ShareUtils.isAudio(name));
	}
}

/*
 * Loads the package list of one category on a background thread, preferring the local cache and
 * going to the network only when the cache is empty or ResourcePaths reports a newer version. A
 * fresh response replaces the cache and records the current version; an empty result after both
 * attempts is reported as onFailed.
 */
package com.dortera.starvideo.small.mall;

import java.util.ArrayList;

import org.json.JSONException;

import com.dortera.starvideo.small.download.HttpDownloader;
import com.dortera.starvideo.small.resources.ResourcePaths;

public class MallListThread extends Thread
{
	private String category;
	private MallLoadListener listener;

	public MallListThread(String title, MallLoadListener listener)
	{
		setName("LoadMallListThread");

		this.category = title;//根据category去网络请求
		this.listener = listener;
	}

	@Override
	public void run() {
		loadList();
	}
	
	private void loadList()
	{
		try
		{

			ArrayList<ResourceInfo> fs = MallRepository.getInstance().loadPackageList(category, false);
			if (fs.size() == 0 || ResourcePaths.hasNewVersion(category))
			{// 没有缓存或有新版本，联系网络

				String url = MallRepository.getInstance().buildPackageUrl(category);
				// If the response is null or empty, fs keeps whatever the cache held, so a stale
				// but non-empty list is still delivered.
				String response = new HttpDownloader().fetchText(url, null);
				if (response != null && !"".equals(response))
				{// 网络连上了，缓存联网数据
					fs = MallRepository.getInstance().parseList(category, response, false);
					MallRepository.getInstance().saveDetail(url, response);
					// Recorded only after parsing succeeded, so a failed parse leaves the version
					// check pending for the next load.
					ResourcePaths.saveCurrentVersion(category);
				}
			}
			if (fs.size() == 0)
			{// 连不上网络,缓存也没

				if (listener != null) listener.onFailed();
			}
			else
			{// 连上网络了或者有缓存
				if (listener != null) listener.onLoaded(fs);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// The parse error can only come from the fresh response, since loadPackageList catches
			// its own; the category's cache file is deleted anyway.
			MallRepository.getInstance().deletePackageCache(category);
			if (listener != null) listener.onFailed();
		}
	}
	
}

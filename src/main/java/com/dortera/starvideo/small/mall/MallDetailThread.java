/*
 * Fetches the file lists of several mall items one after another on one background thread, using
 * each item's category and id to build the detail request and falling back to the cache when the
 * download comes back empty. The listener receives one onLoaded or onFailed per item, then after
 * the loop a final onLoaded(null) unless any item hit a JSON error.
 */
package com.dortera.starvideo.small.mall;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import com.dortera.starvideo.small.download.HttpDownloader;

public class MallDetailThread extends Thread
{
	private MallLoadListener listener;
	private ArrayList<MallItem> items;
	private boolean showOriginal;
	public MallDetailThread(ArrayList<MallItem> items, MallLoadListener listener, boolean showOriginal)
	{
		setName("LoadMallDetailThread");
		this.listener = listener;
		this.items = items;
		this.showOriginal=showOriginal;
	}
	
	@Override
	public void run()
	{
		ArrayList<MallFile> fs = null;
		boolean deleteCache = false;
		MallRepository repo = MallRepository.getInstance();
		for (int i = 0; i < items.size(); i++)
		{
			MallItem item = items.get(i);
			String type = item.getCategory();
			// The numeric id becomes the tableId string, which parseFileList later turns back into
			// an int.
			String tableId = item.getId()+"";
			try
			{
				String url = MallRepository.getInstance().buildDetailUrl(tableId, type);
				
				String response = new HttpDownloader().fetchText(url, null);
				if (response == null || "".equals(response))
				{// 没联网，读取缓存
					fs = repo.loadDetail(tableId, type, showOriginal);
				}
				else
				{// 联网了，使用联网数据
					// Here the raw response is cached before parsing, so when parsing then fails
					// the catch below deletes the file that was just written.
					MallRepository.getInstance().saveDetail(url, response);
					fs = MallRepository.getInstance().parseFileList(tableId, type, response,showOriginal);
				}
				if (listener != null)
				{
					if (fs.size() == 0) listener.onFailed();
					else listener.onLoaded(fs);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (listener != null) listener.onFailed();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				deleteCache = true;
				repo.deleteDetail(tableId, type);

				if (listener != null) listener.onFailed();
			}
		}
		
		// The null list marks the end of the batch; it is skipped whenever deleteCache was set,
		// even if other items loaded.
		if (listener != null && deleteCache == false) listener.onLoaded(null);
	}
}

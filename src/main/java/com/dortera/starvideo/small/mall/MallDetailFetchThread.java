/*
 * Loads the file list of one mall entry on a background thread: it requests the detail JSON, falls
 * back to the cached copy when the response is null or empty, and reports to the listener. An
 * empty list, whether from the network or the cache, is reported as onFailed rather than as an
 * empty onLoaded.
 */
package com.dortera.starvideo.small.mall;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

import com.dortera.starvideo.small.download.HttpDownloader;

public class MallDetailFetchThread extends Thread
{
	private MallLoadListener listener;
	private String  type;
	private String  tableId;
	private boolean showOriginal;
	public MallDetailFetchThread(String tableId, String type,MallLoadListener listener,boolean showOriginal)
	{
		setName("LoadMallDetailThread");
		this.listener = listener;
		this.type = type;
		this.tableId = tableId;
		this.showOriginal = showOriginal;
	}
	
	@Override
	public void run()
	{
		ArrayList<MallFile> fs = null;
		MallRepository repo = MallRepository.getInstance();
		try
		{
			String url = MallRepository.getInstance().buildDetailUrl(tableId, type);
				
			String response = new HttpDownloader().fetchText(url, null);
			if (response == null || "".equals(response))
			{// 没联网，读取缓存
				fs = repo.loadDetail(tableId, type,showOriginal);
			}
			else
			{// 联网了，使用联网数据
				// Parsing before saving means a response that fails to parse never reaches the
				// cache.
				fs = MallRepository.getInstance().parseFileList(tableId, type, response,showOriginal);
				MallRepository.getInstance().saveDetail(url, response);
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
			if (listener != null)
				{
					listener.onFailed();
				}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// The error may come from parsing the cached copy, so deleting it keeps a later
			// offline load from reading the same unparsable file again.
			repo.deleteDetail(tableId, type);

			if (listener != null) listener.onFailed();
		}
	}
}

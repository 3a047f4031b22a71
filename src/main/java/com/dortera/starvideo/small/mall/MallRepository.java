/*
 * Turns the mall server's JSON into ResourceInfo, MallItem and MallFile objects and keeps a file
 * cache of raw responses. Each response is stored under the MD5 of its request URL in a mall
 * folder inside the app's files directory, so the same builder that made the request also locates
 * its cache entry, and a change of locale tag yields a separate cache file. Entries whose version
 * exceeds what isVersionSupported allows are skipped during parsing.
 */
package com.dortera.starvideo.small.mall;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.small.resources.ResourcePaths;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.device.ScreenUtils;
import com.cydalin.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************************
 * 
 * 解析商场接口返回数据， 解析成相应的业务数据
 **********************************************************************************/
public class MallRepository {
	/**
	 * Created lazily by getInstance and shared by all loader threads.
	 */
	private static MallRepository instance;
	private Context appContext;
	
	/**
	 * Ends with a separator so a hashed file name can be appended directly.
	 */
	private String cacheDir; //本地缓存目录
	/**
	 * Value returned by ScreenUtils.getAppVersionCode at construction; isVersionSupported compares
	 * entry versions against it.
	 */
	private int deviceLevel;
	
	private MallRepository(){
		
		appContext = WSApplication.getAppContext();
		cacheDir = appContext.getFilesDir() + File.separator+"mall"+File.separator;
		deviceLevel = ScreenUtils.getAppVersionCode(appContext);
	}
	
	public static MallRepository getInstance()
	{
		if(instance == null)
		{
			instance = new MallRepository();
		}
		return instance;
	}

	/**
	 * 把接口返回数据缓存到以url换算出的文件名中
	 */
	public void saveDetail(String url, String response) {
		String filename = cacheDir + ShareUtils.getMd5(url);
		File cFile = new File(filename);
		// Any older copy is removed before writing, and a write that throws deletes whatever was
		// written, so readers find either the new response or no file.
		if (cFile != null) cFile.delete();
		
		try {
			FileUtils.writeStringToFile(cFile, response);
		} catch (IOException e) {
			e.printStackTrace();
			if (cFile != null) cFile.delete();
		}
	}
	
	/**
	 * Example: category collection with tableId 7 gives the route segment collectionDetail and the
	 * parameter collectionTableId=7, with the current locale tag as lang in between. loadDetail
	 * and deleteDetail rebuild this exact string to find the cache file, so changing it leaves
	 * existing detail caches unreachable.
	 */
	public String buildDetailUrl(String tableId, String category) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://api.videomall.example/public/index.php?_url=/newfilmorago/");
		sb.append(category).append("Detail");
		sb.append("&");
		sb.append("lang=").append(ResourcePaths.localeTag(appContext));
		sb.append("&");
		sb.append(category+"TableId=");
		sb.append(tableId);
		return sb.toString();
	}
	
	/**
	 * Returns an empty list when the cached file is empty; otherwise the cached JSON is parsed
	 * like a fresh response, so a corrupt cache surfaces as JSONException and a read failure as
	 * IOException for the caller.
	 */
	public ArrayList<MallFile> loadDetail(String tableId, String category, boolean showOriginal) throws IOException, JSONException {
		ArrayList<MallFile> fs = new ArrayList<MallFile>();
		
		String filename = cacheDir + ShareUtils.getMd5(buildDetailUrl(tableId, category));
		File cFile = new File(filename);
		String response = FileUtils.readFileToString(cFile);
		if (response == null || "".equals(response)) {} //无法读取本地缓存 
		else {
			fs = parseFileList(tableId, category, response,showOriginal);
		}
		
		return fs;	
	}
	
	public void deleteDetail(String tableId, String category) {
		String filename = cacheDir + ShareUtils.getMd5(buildDetailUrl(tableId, category));
		File cFile = new File(filename);
		if (cFile != null) cFile.delete();
	}
	
	/**
	 * Throws JSONException when fileDetailList is missing or an entry lacks Title or Filename, or
	 * has detail_url without detail_url_md5. tableId must be a decimal integer string because
	 * every MallFile stores it as an int.
	 */
	public ArrayList<MallFile> parseFileList(String tableId, String fileType, String jsonStr,boolean showOriginal) throws JSONException {
		ArrayList<MallFile> fs = new ArrayList<MallFile>();
		try{
			JSONObject json = new JSONObject(jsonStr);
			JSONArray list = json.getJSONArray("fileDetailList");
			for(int i = 0;i<list.length(); i++)
			{
				JSONObject item = list.getJSONObject(i);
				String filename = item.getString("Title");
				String  file = item.getString("Filename");
				String detail_url="";
				String md5_detail_url="";
				if (item.has("detail_url"))
				{
					 detail_url=item.getString("detail_url");
					 md5_detail_url=item.getString("detail_url_md5");
				}
				// With showOriginal false only entries whose Title is exactly Original are
				// dropped; for example titles Original, HD and SD yield two files.
				if(showOriginal)
				{
						MallFile rs = new MallFile(Integer.parseInt(tableId), filename, file, fileType,detail_url,md5_detail_url);
						fs.add(rs);

				}
					else if(!filename.equals("Original"))
					{
						MallFile rs = new MallFile(Integer.parseInt(tableId), filename, file, fileType,detail_url,md5_detail_url);
						fs.add(rs);
					}
			}
		}catch(JSONException e){
			throw e;
		}
		return fs;
	}

	
	/**
	 * The from argument is the category: featured requests featuredPackageQuery, always with the
	 * fixed range from 1 to 100.
	 */
	public String buildPackageUrl(String from) {
	   StringBuilder sb = new StringBuilder();
	   sb.append("http://api.videomall.example/public/index.php?_url=/newfilmorago/");
	   sb.append(from).append("PackageQuery");
	   sb.append("&");sb.append("lang=").append(ResourcePaths.localeTag(appContext));
	   sb.append("&from=1").append("&to=100");
	   return sb.toString();
	}
	
	/**
	 * The argument goes through buildPackageUrl as a category, not used as a URL itself.
	 */
	public boolean hasPackageCache(String url) {
		String filename = cacheDir + ShareUtils.getMd5(buildPackageUrl(url));
		File cFile = new File(filename);
		return cFile != null && cFile.exists();
	}
	
	/**
	 * Never throws: read and parse errors are printed and an empty list is returned, which
	 * MallListThread treats as no cache and answers by going to the network.
	 */
	public ArrayList<ResourceInfo> loadPackageList(String category, boolean showOriginal){
		ArrayList<ResourceInfo> fs = new ArrayList<ResourceInfo>();
		try
		{
			String filename = cacheDir + ShareUtils.getMd5(buildPackageUrl(category));
			File cFile = new File(filename);
			String response = FileUtils.readFileToString(cFile);
			if (response == null || "".equals(response)) {//无法读取本地缓存 
	
			} else {
				fs = parseList(category, response,showOriginal);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return fs;
		
	}
	
	public void deletePackageCache(String category) {
		String filename = cacheDir + ShareUtils.getMd5(buildPackageUrl(category));
		File cFile = new File(filename);
		if (cFile != null) {
			cFile.delete();
		}
	}

	/**
	 * The array is looked up under the category name plus List, for example collectionList.
	 * Featured entries wrap either a collection or a single item, collection entries hold one item
	 * per related type, and every other category has one flat item per entry. Each kept entry
	 * becomes one ResourceInfo whose items hold its MallItems.
	 */
	public ArrayList<ResourceInfo> parseList(String category, String jsonStr, boolean  showOriginal) throws JSONException {
		ArrayList<ResourceInfo> fs = new ArrayList<ResourceInfo>();
		try{
			JSONObject json = new JSONObject(jsonStr);
			JSONArray list = json.getJSONArray(category+"List");
			
			if("featured".equals(category)) //精选列表需要特殊处理：内嵌合辑或单项
			{

				for(int i = 0;i<list.length(); i++)
				{
					JSONObject item = list.getJSONObject(i);
					int version = ResourcePaths.parseVersion(item.getString("version"));
					// The version key must exist on every entry, but nothing else of an
					// unsupported entry is read, so its other fields may be missing.
					if(!isVersionSupported(version))
					{
						continue;//版本不支持，跳过
					}
					
					ResourceInfo resourceItem = new ResourceInfo();
					ArrayList<MallItem> mallItems = new ArrayList<MallItem>();
					// Both branches below overwrite this file name, with the nested collection id
					// or the single item id.
					resourceItem.setFileName(item.getString("id"));

					String  item_type =item.getString("type");
					JSONArray array=  item.getJSONArray("related_list");
					// An empty related_list makes getJSONObject(0) throw JSONException, which
					// aborts the whole list, not just this entry.
					JSONObject item0 = array.getJSONObject(0); //只取第一个
							
					// For featured entries the group id is the entry's own type, while the other
					// layouts use the category.
					resourceItem.setGroupId(item_type);
					if("collection".equals(item_type)) //内嵌合辑
					{
						resourceItem.setFileName(item0.getString("id"));
						// Field mapping shared by all layouts: title_picture goes to setTitle,
						// title to setFolderName, descript to setCoverUrl, item_id to setHash and
						// unlock_picture to setUrl.
						resourceItem.setTitle(item0.getString("title_picture"));
						int type = ResourcePaths.parseVersion(item0.getString("type"));
						resourceItem.setType(type);
						resourceItem.setUrl(item0.getString("unlock_picture"));
						resourceItem.setHash(item0.getString("item_id"));
						resourceItem.setFolderName(item0.getString("title"));
						resourceItem.setCoverUrl(item0.getString("descript"));
						
						JSONArray cArray = item0.getJSONArray("collection_related_list");
						for (int j=0; j<cArray.length(); j++) {
							
							JSONObject cItem = cArray.getJSONObject(j);
							String cType = cItem.getString("type");
							// Only the first item of each nested list is used, and its MallItem
							// category is the group type, not featured.
							JSONObject citem0 = cItem.getJSONArray("list").getJSONObject(0);
							MallItem mallItem = parseItem(citem0,cType );
							mallItems.add(mallItem);
					 	}
						
					}
					else
					{
						MallItem mallItem = parseItem(item0, item_type);
						mallItems.add(mallItem);  //单item 解析
						
						resourceItem.setFileName(mallItem.getId()+"");
						resourceItem.setFolderName(mallItem.getTitle());
						resourceItem.setTitle(mallItem.getTitlePicture());
						resourceItem.setHash(mallItem.getItemId());
						resourceItem.setType(mallItem.getType());
						resourceItem.setUrl(mallItem.getUnlockPicture());
						resourceItem.setCoverUrl(mallItem.getDescription());
					}

					resourceItem.setItems(mallItems);
					fs.add(resourceItem);
					
				}
			}
			
			//合辑
			else if("collection".equals(category)){
				for(int i = 0;i<list.length(); i++)
				{
					JSONObject item = list.getJSONObject(i);
					int version = ResourcePaths.parseVersion(item.getString("version"));
					if(!isVersionSupported(version))
					{
						continue;//版本不支持，跳过
					}
					ResourceInfo resourceItem = new ResourceInfo();
					resourceItem.setGroupId(category);
					
					ArrayList<MallItem> mallItems = new ArrayList<MallItem>();
					// parseCollectionInfo requires id, title_picture, title, descript, item_id,
					// unlock_picture, type and version, so one missing key fails the whole parse.
					CollectionInfo collectionInfo =parseCollectionInfo(item);
					//外壳展示集合赋值
					resourceItem.setFileName(collectionInfo.getId()+"");
					resourceItem.setTitle(collectionInfo.getTitlePicture());
					resourceItem.setFolderName(collectionInfo.getTitle());
					resourceItem.setUrl(collectionInfo.getUnlockPicture());
					resourceItem.setHash(collectionInfo.getItemId());
					resourceItem.setType(collectionInfo.getType());
					resourceItem.setCoverUrl(collectionInfo.getDescription());
					
						JSONArray array=  item.getJSONArray("related_list");
						for (int j=0; j<array.length(); j++) {
							JSONObject arrayItem = array.getJSONObject(j);
							String item_type =arrayItem.getString("type");
							// One MallItem per type group: a related_list with two groups of three
							// items each yields two MallItems, the first of each group.
							JSONObject item0 = arrayItem.getJSONArray("list").getJSONObject(0); //每种类型取第一个
							MallItem mallItem = parseItem(item0, item_type);
							mallItems.add(mallItem);
						}
					
					resourceItem.setItems(mallItems);
					fs.add(resourceItem);
				}
			}	
			else{
				  //其他分类
				for(int i = 0;i<list.length(); i++)
				{
					JSONObject item = list.getJSONObject(i);
					int version = ResourcePaths.parseVersion(item.getString("version"));
					if(!isVersionSupported(version))
					{
						continue;//版本不支持，跳过
					}
					
					ArrayList<MallItem> mallItems = new ArrayList<MallItem>();
					ResourceInfo resourceItem = new ResourceInfo();
					resourceItem.setGroupId(category);
					MallItem mallItem = null;
					int type = ResourcePaths.parseVersion(item.getString("type"));
					// type is read before the item is parsed; value 4 is excluded when
					// showOriginal is false, which MallListThread always passes.
					if (!showOriginal && type == 4) continue; // 不显示Original时跳过type为4的项
					{
						// Here the MallItem category is the list category itself.
						mallItem = parseItem(item, category);
						mallItems.add(mallItem);
						
						
						resourceItem.setFileName(mallItem.getId()+"");
						resourceItem.setType(mallItem.getType());
						resourceItem.setFolderName(mallItem.getTitle());
						resourceItem.setTitle(mallItem.getTitlePicture());
						
						resourceItem.setItems(mallItems);
						resourceItem.setUrl(mallItem.getUnlockPicture());
						resourceItem.setHash(mallItem.getItemId());
						resourceItem.setCoverUrl(mallItem.getDescription());
						fs.add(resourceItem);
					}
				}
			}
			
		}catch(JSONException e){
			
			throw e;
		}
		
		return fs;
	}
	
	//解析合辑信息
	@NonNull
	private CollectionInfo parseCollectionInfo(JSONObject item) throws JSONException {
		CollectionInfo collectionInfo = new CollectionInfo();
		collectionInfo.setId(ResourcePaths.parseVersion(item.getString("id")));
		collectionInfo.setTitlePicture(item.getString("title_picture"));
		collectionInfo.setTitle(item.getString("title"));
		collectionInfo.setDescription(item.getString("descript"));
		
		collectionInfo.setItemId(item.getString("item_id"));
		
		collectionInfo.setUnlockPicture(item.getString("unlock_picture"));
		
		int  type =  ResourcePaths.parseVersion(item.getString("type"));
		collectionInfo.setType(type);
		
		int version = ResourcePaths.parseVersion(item.getString("version"));
		collectionInfo.setVersion(version);
		return collectionInfo;
	}
	
	//解析单个商场条目
	@NonNull
	private MallItem parseItem(JSONObject item0, String category) throws JSONException {
		// id, title_picture, detail_picture, version and type are required and throw JSONException
		// when absent; every other key is optional and leaves the MallItem default in place.
		MallItem mallItem = new MallItem();
		mallItem.setId(ResourcePaths.parseVersion(item0.getString("id")));
		mallItem.setTitlePicture(item0.getString("title_picture"));
		mallItem.setDetailPicture(item0.getString("detail_picture"));
		
		if (item0.has("download_url")){
			mallItem.setDownloadUrl(item0.getString("download_url"));
		}
		
		if (item0.has("title")){
			mallItem.setTitle(item0.getString("title"));
		}

		if (item0.has("descript")){
			mallItem.setDescription(item0.getString("descript"));
		}
		
		if (item0.has("detail_descript")){
			mallItem.setDetailDescription(item0.getString("detail_descript"));
		}

		if (item0.has("inner_version")){
			mallItem.setInnerVersion(ResourcePaths.parseVersion(item0.getString("inner_version")));
		}
		
		mallItem.setCategory(category);
		mallItem.setVersion(ResourcePaths.parseVersion(item0.getString("version")));
		mallItem.setType(ResourcePaths.parseVersion(item0.getString("type")));
		

		if (item0.has("download_url_md5")){
			mallItem.setDownloadUrlMd5(item0.getString("download_url_md5"));
		}
		
		if (item0.has("item_id")){
			mallItem.setItemId(item0.getString("item_id"));
		}
		
		if (item0.has("unlock_picture")){
			mallItem.setUnlockPicture(item0.getString("unlock_picture"));
		}

		return mallItem;
	}
	

	public boolean isVersionSupported(int version) {
		// Accepts versions up to deviceLevel minus 19: with deviceLevel 30, version 11 passes and
		// 12 is skipped.
		return deviceLevel - 20 + 1 >= version;
	}

}

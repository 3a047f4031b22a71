/*
 * Keeps the app's music lists, project records and per-project video sizes in a SQLite database
 * reached through DatabaseHelper, behind one lazily built singleton. Each public data method takes
 * the monitor on `lock`, opens the writable database, runs its queries or a transaction, then
 * closes the database before releasing the monitor, so no connection stays open between calls. The
 * open handle lives in the shared static `database` field, which `openWritableDatabase` sets and
 * `closeDatabase` clears. `getInstance` must run first, because it is what creates `helper`.
 */
package com.cydalin.utils.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.filmorago.caption.MediaInfo;
import com.cydalin.filmorago.media.utils.MediaUtils;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.Dimension;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;
import com.cydalin.utils.file.MusicData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

	/**
	 * Created once by getInstance and returned on every later call.
	 */
	private static DatabaseManager instance;
	/**
	 * Built together with the instance from the application context; each open goes through it.
	 */
	private static DatabaseHelper helper;
	/**
	 * Holds whichever handle was opened last; it is shared by all callers and set back to null on
	 * close.
	 */
	private static SQLiteDatabase database;
	/**
	 * Serves only as a monitor object, so one database operation runs at a time; its integer value
	 * is never read.
	 */
	private AtomicInteger lock = new AtomicInteger();

	private DatabaseManager()
	{

	}

	/**
	 * Synchronized, so two threads making the first call still create a single instance and a
	 * single helper.
	 */
	public static synchronized DatabaseManager getInstance()
	{
		if(instance==null){
			instance = new DatabaseManager();
			helper = new DatabaseHelper(WSApplication.getContext());

		}
		return instance;
	}

	/**
	 * Reads back the rows written by saveMusicList and maps each column into the same MusicData
	 * field it was saved from. The display name is then replaced by a local file path when a
	 * cached download is present.
	 */
	public List<MusicData> getMusicList()
	{
		List<MusicData> list = new ArrayList<>();
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				Cursor cursor = database.rawQuery("select * from musicTable", null);
				if(cursor!=null){
					// The getCount check makes an empty table end the loop at once, which leaves
					// the list empty.
					while(cursor.getCount()>0 && cursor.moveToNext()){
						MusicData music = new MusicData();
						music.setId(cursor.getInt(cursor.getColumnIndex("musicId")));
						music.setTitle(cursor.getString(cursor.getColumnIndex("musicName")));
						music.setAlbum(cursor.getString(cursor.getColumnIndex("musicSinger")));
						music.setFilePath(cursor.getString(cursor.getColumnIndex("musicPicture")));
						String url = cursor.getString(cursor.getColumnIndex("downloadUrl"));
						music.setThumbnailPath(cursor.getString(cursor.getColumnIndex("md5")));

						try {
							// Builds the cache path as the music directory plus the MD5 of the URL
							// plus the URL's extension, so a URL ending in "song.mp3" maps to
							// "<hash>.mp3". A null URL, or one with no dot, makes substring throw,
							// and the catch falls back to the URL itself.
							String musicPath = MediaPaths.getMusicDir() + ShareUtils.getMd5(url) + url.substring(url.lastIndexOf("."), url.length());
							if (new File(musicPath).exists()) {
								music.setDisplayName(musicPath);
							} else {
								music.setDisplayName(url);

							}
						}catch (Exception e)
						{
							music.setDisplayName(url);
						}
						list.add(music);
					}
					cursor.close();
				}
				if(cursor!=null){
					cursor.close();
				}
			}
			closeDatabase();
		}
		return list;
	}

	/**
	 * Runs the helper's migration from the stored version to 7 and records 7 in preferences
	 * afterwards. If the database cannot be opened, the preference is not written, so the next
	 * call tries again. A matching version skips the lock and the database entirely.
	 */
	public void upgradeDatabase()
	{
		int currentVersion = PrefUtils.getInt("current_database_version", -1);
		if(currentVersion != 7){
			synchronized (lock) {
				SQLiteDatabase database = openWritableDatabase();
				if(database!=null){
					helper.upgradeTables(database, currentVersion, 7);
					PrefUtils.putInt("current_database_version", 7);

					//从低于5的旧版本升级时，删除老版本的工程文件
					if(currentVersion < 5 && currentVersion != -1){
						FileUtils.deleteFile(MediaPaths.getOldProjectDir());
						FileUtils.deleteFile(MediaPaths.getOldResourceDir());
						FileUtils.deleteFile(MediaPaths.getOldCacheDir());
					}
					closeDatabase();
				}
			}
		}
	}


	/**
	 * Writes the width and height for a project path, updating the existing row or inserting one
	 * when no row matched.
	 */
	public void updateProjectSize(String path ,int width ,int height)
	{
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				ContentValues contentValues = new ContentValues();
				{
					contentValues.put("projectPath", path);
					contentValues.put("projectWidth", width);
					contentValues.put("projectHeight", height);
					// A project whose size was never read (the preview was sized before its path
					// was known) has no row yet; it gets one here.
					if (database.update("projectPropertyTable", contentValues, " projectPath = ?", new String[]{path}) == 0) {
						database.insert("projectPropertyTable", null, contentValues);
					}
				}
			}
			closeDatabase();
		}
	}

	/**
	 * Removes only the size row for the path; the project's row in projectTable is left alone.
	 */
	public void deleteProjectProperty(String path){

		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				database.delete("projectPropertyTable", " projectPath = ?", new String[]{path});
			}
			closeDatabase();
		}
	}
	/**
	 * Returns null for a null path or when the database cannot be opened; otherwise it returns a
	 * Dimension. The first lookup of an unknown path stores and returns default sizes.
	 */
	public Dimension getProjectProperty(String path)
	{
		Cursor cursor = null;
		Dimension dimension = null;
		if (path == null) {
			return dimension;
		}
		try {
			synchronized (lock) {
				SQLiteDatabase database = openWritableDatabase();
				if(database!=null){
					dimension = new Dimension();

					cursor = database.query("projectPropertyTable", new String[]{" * "}, " projectPath = ? ", new String[]{path}, null, null, null, null);
					if(cursor!=null && cursor.getCount()>0){
						cursor.moveToFirst();
						dimension.setWidth(cursor.getInt(cursor.getColumnIndex("projectWidth")));
						dimension.setHeight(cursor.getInt(cursor.getColumnIndex("projectHeight")));
						cursor.close();
					}else{
						// The default size comes from the current quality level, converted to a
						// ratio type and then to a width and a height, so a path first seen here
						// keeps those numbers even if the quality setting changes later.
						int rationType = MediaUtils.getQuality(MediaUtils.getQualityLevel(),true);
						int width = MediaUtils.getVideoWidth(rationType);
						int height = MediaUtils.getVideoHeight(rationType);
						ContentValues contentValues = new ContentValues();
						{
							contentValues.put("projectPath", path);
							contentValues.put("projectWidth", width);
							contentValues.put("projectHeight", height);
							dimension.setWidth(width);
							dimension.setHeight(height);
							database.insert("projectPropertyTable", null, contentValues);
						}
					}
				}
				closeDatabase();
			}
		}catch (Exception e){

		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return dimension;
	}

	/**
	 * Rebuilds projectTable from the folders on disk: it empties the table, then inserts one row
	 * per subdirectory of the project root, all inside one transaction. If the root cannot be
	 * listed, listFiles returns null, and the table is left untouched without opening the
	 * database.
	 */
	public void rebuildProjectTable()
	{
		synchronized (lock) {
			File projectDirectory = new File(MediaPaths.getProjectRootDir());
			File[] projects = projectDirectory.listFiles();
			if(projects!=null){
				SQLiteDatabase database = openWritableDatabase();
				if(database!=null){
					database.beginTransaction();
					database.delete("projectTable", null, null);
					for(int i=0;i<projects.length;i++){
						File project = projects[i];
						if(!project.isDirectory()){
							continue;
						}
						ContentValues contentValues = new ContentValues();
						{
							contentValues.put("projectPath", project.getAbsolutePath());
							contentValues.put("projectTitle", project.getName());
							contentValues.put("projectThumb", project.getAbsolutePath() + File.separator + "Project.png");
							File xml = new File(project.getAbsolutePath() + File.separator + "Project.xml");
							contentValues.put("projectXmlPath", project.getAbsolutePath() + File.separator + "Project.xml");
							// The last-modified and export times are both taken from Project.xml,
							// and only when that file exists; otherwise the row is inserted
							// without them.
							if(xml.exists()){
								contentValues.put("projectLastModifyTime", xml.lastModified());
								contentValues.put("projectExportTime", xml.lastModified());
							}

							database.insert("projectTable", null, contentValues);
						}
					}
					database.setTransactionSuccessful();
					database.endTransaction();
				}
				closeDatabase();
			}
		}
	}

	/**
	 * Inserts a row stamped with the current time, with no thumbnail, XML path or duration;
	 * updateProjectModifyTime and updateProjectDetails fill those in later.
	 */
	public void insertProject(String path, String name)
	{
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				ContentValues values = new ContentValues();
				{
					values.put("projectPath", path);
					values.put("projectTitle", name);
					values.put("projectLastModifyTime", System.currentTimeMillis());
					database.insert("projectTable", null, values);
				}
			}
			closeDatabase();
		}
	}

	public boolean updateProjectModifyTime(String path,String duration)
	{
		boolean result = true;
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				ContentValues values = new ContentValues();
				{
					values.put("projectPath", path);
					values.put("projectLastModifyTime", System.currentTimeMillis());
					values.put("projectThumb", path + File.separator + "Project.png");
					values.put("projectXmlPath", path + File.separator + "Project.xml");
					values.put("projectDuration", duration);
					// update returns the number of rows changed, so a path with no row gives 0 and
					// still counts as true here. The result is false only when the database could
					// not be opened.
					result = database.update("projectTable", values, "projectPath = ?", new String[]{path}) != -1;
				}
			} else {
				result = false;
			}
			closeDatabase();
		}
		return result;
	}

	/**
	 * Changes only the title. The key column is rewritten with the same path, so the row keeps its
	 * identity.
	 */
	public boolean updateProjectTitle(String path,String title)
	{
		boolean result = true;
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				ContentValues values = new ContentValues();
				{
					values.put("projectPath", path);
					values.put("projectTitle", title);
					result = database.update("projectTable", values, "projectPath = ?", new String[]{path}) != -1;
				}
			} else {
				result = false;
			}
			closeDatabase();
		}
		return result;
	}

	/**
	 * Sets the modify time and the export time to the same timestamp taken once before the update.
	 */
	public boolean updateProjectDetails(String path, String thumb, String xml, String durtaion)
	{
		boolean result = true;
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				long modifyTime = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				{
					values.put("projectPath", path);
					values.put("projectThumb", thumb);
					values.put("projectXmlPath", xml);
					values.put("projectDuration", durtaion);
					values.put("projectLastModifyTime", modifyTime);
					values.put("projectExportTime", modifyTime);
					result = database.update("projectTable", values, "projectPath = ?", new String[]{path}) != -1;
				}
			} else {
				result = false;
			}
			closeDatabase();
		}
		return result;
	}

	/**
	 * Counts every row of localMusicTable. Unlike getLocalMusicList, it does not check whether the
	 * files still exist.
	 */
	public int countLocalMusic(){
		synchronized (lock) {
			int count = 0;
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				Cursor cursor = database.query("localMusicTable", new String[]{"musicPath"}, null, null, null, null, null);
				if(cursor!=null){
					count = cursor.getCount();
					cursor.close();
				}
			}
			closeDatabase();
			return count;
		}
	}

	/**
	 * 从本地音乐数据库，获取本地手机本所有的音乐
	 */
	public ArrayList<MusicData> getLocalMusicList()
	{
		synchronized (lock) {
			ArrayList<MusicData> data = new ArrayList<>();
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				// Rows come back ordered by musicName, so the returned list is alphabetical by
				// title.
				Cursor cursor = database.query("localMusicTable", new String[]{" * "}, null, null, null, null, "musicName ASC");
				if(cursor!=null&&cursor.getCount()>0){
					while(cursor.moveToNext()){
						MusicData music = new MusicData();
						music.setDisplayName(cursor.getString(cursor.getColumnIndex("musicPath")));
						music.setTitle(cursor.getString(cursor.getColumnIndex("musicName")));
						music.setArtist(cursor.getString(cursor.getColumnIndex("musicArtist")));
						music.setAlbum(cursor.getString(cursor.getColumnIndex("musicAlbum")));
						music.setSize((long) cursor.getInt(cursor.getColumnIndex("musicSize")));
						// With the show-all setting off, entries whose file is no longer on disk
						// are dropped. The table keeps them, so countLocalMusic can report more
						// than this list holds.
						if(WSApplication.getInstance().isShowAllMusic()){
							data.add(music);
						}else{
							if(FileUtils.fileExists(music.getDisplayName()) == true){
								data.add(music);
							}
						}
					}
				}
				if(cursor!=null){
					cursor.close();
				}
			}
			closeDatabase();
			return data;
		}
	}

	/**
	 * Replaces the whole table in one transaction. Because the loop starts at index 1, an empty or
	 * one-item list leaves the table empty after the delete.
	 */
	public void saveLocalMusicList(List<MusicData> list)
	{
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				database.beginTransaction();
				database.delete("localMusicTable", null, null);
				//跳过列表中的第一项
				for(int i=1;i<list.size();i++){
					MusicData music = list.get(i);
					ContentValues contentValues = new ContentValues();
					{
						contentValues.put("musicPath", music.getDisplayName());
						contentValues.put("musicName", music.getTitle());
						contentValues.put("musicArtist", music.getArtist());
						contentValues.put("musicAlbum", music.getAlbum());
						contentValues.put("musicSize", music.getSize());
						database.insert("localMusicTable", null, contentValues);
					}
				}
				database.setTransactionSuccessful();
				database.endTransaction();
			}
			closeDatabase();
		}
	}

	public int countProjects()
	{
		synchronized (lock) {
			int count = 0;
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){
				// The query is limited to one row, so the count is always 0 or 1 and only tells
				// whether any project exists.
				Cursor cursor = database.rawQuery("select * from projectTable limit 1", null);
				count = cursor.getCount();
				cursor.close();
			}
			closeDatabase();
			return count;
		}
	}

	/**
	 * Maps one project row into MediaInfo the same way getProjectList does: title goes to path,
	 * the project path to name, the duration string to checksum, and the modify time to duration.
	 * It returns an empty MediaInfo when the database cannot be opened.
	 */
	public MediaInfo getProject(String path)
	{
		synchronized (lock) {
			SQLiteDatabase database = openWritableDatabase();
			MediaInfo media = new MediaInfo();
			if(database!=null){
				Cursor cursor = database.query("projectTable", new String[]{" * "}, " projectPath = ? ", new String[]{path}, null, null, null, null);
				cursor.moveToFirst();
				media.setPath(cursor.getString(cursor.getColumnIndex("projectTitle")));
				media.setThumbnailPath(cursor.getString(cursor.getColumnIndex("projectThumb")));
				media.setName(cursor.getString(cursor.getColumnIndex("projectPath")));
				media.setChecksum(cursor.getString(cursor.getColumnIndex("projectDuration")));
				media.setDuration(cursor.getLong(cursor.getColumnIndex("projectLastModifyTime")));
			}
			closeDatabase();
			return media;
		}
	}

	public List<MediaInfo> getProjectList()
	{
		synchronized (lock) {
			List<MediaInfo> data = new ArrayList<>();
			SQLiteDatabase database = openWritableDatabase();
			if(database!=null){

				// Ordering by modify time, newest first, puts recently edited or exported projects
				// at the top of the list.
				Cursor cursor = database.query("projectTable", new String[]{" * "}, null, null, null, null, "projectLastModifyTime DESC");//查询所有工程
				if(cursor!=null&&cursor.getCount()>0){
					while(cursor.moveToNext()){
						MediaInfo media = new MediaInfo();
						media.setPath(cursor.getString(cursor.getColumnIndex("projectTitle")));
						media.setThumbnailPath(cursor.getString(cursor.getColumnIndex("projectThumb")));
						media.setName(cursor.getString(cursor.getColumnIndex("projectPath")));
						media.setChecksum(cursor.getString(cursor.getColumnIndex("projectDuration")));
						media.setDuration(cursor.getLong(cursor.getColumnIndex("projectLastModifyTime")));
						data.add(media);
					}
				}
				if(cursor!=null){
					cursor.close();
				}
			}
			closeDatabase();
			return data;
		}
	}

	/**
	 * Deletes only the project row. The folder on disk is kept, so a later rebuildProjectTable
	 * adds it back. Errors are ignored.
	 */
	public void deleteProject(String path)
	{
		synchronized (lock) {
			try {
				SQLiteDatabase database = openWritableDatabase();
				if(database!=null){
					database.delete("projectTable", "projectPath = ?", new String[]{path});
				}
				closeDatabase();
			}catch (Exception e){

			}
		}
	}

	/**
	 * Stores the downloaded-music list that getMusicList reads back. The display name goes into
	 * downloadUrl, and the bitrate and sample rate go into the type and version columns. Unlike
	 * the other methods, it uses the handle without a null check.
	 */
	public void saveMusicList(List<MusicData> list)
	{
		synchronized (lock) {
			database = openWritableDatabase();
			database.beginTransaction();
			database.delete("musicTable", null, null);
			for(int i=0;i<list.size();i++){
				MusicData music = list.get(i);
				ContentValues values = new ContentValues();
				{
					values.put("musicId", music.getId());
					values.put("musicName", music.getTitle());
					values.put("musicSinger", music.getAlbum());
					values.put("musicPicture", music.getFilePath());
					values.put("downloadUrl", music.getDisplayName());
					values.put("md5", music.getThumbnailPath());
					values.put("type", music.getBitrate());
					values.put("version", music.getSampleRate());
					database.insert("musicTable", null, values);
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			closeDatabase();
		}
	}	
	
	
	/**
	 * Synchronized on the instance, which is a different monitor from `lock`; the data methods
	 * take `lock` first and this monitor second. The handle is stored in the shared field, so the
	 * next closeDatabase closes it.
	 */
	public synchronized SQLiteDatabase openWritableDatabase()
	{
		database = helper.getWritableDatabase();
		return database;
	}

	/**
	 * Clearing the field after closing makes a second call do nothing.
	 */
	private synchronized void closeDatabase()
	{
		if(database!=null){
			database.close();
			database = null;
		}
	}
}

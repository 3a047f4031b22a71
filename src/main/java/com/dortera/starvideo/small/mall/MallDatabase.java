/*
 * Keeps two kinds of record in the SQLite store defined by MallDatabaseHelper: a lock row per
 * packageId and resourceType pair, and a download row per pair that also carries an isClicked
 * flag. Every record method synchronizes on one shared monitor, opens the database through the
 * shared helper, does a single read or write and closes it again, so callers need nothing beyond
 * getInstance. Writers delete any existing row for the pair before inserting, which keeps at most
 * one row per pair in each table.
 */
package com.dortera.starvideo.small.mall;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortera.starvideo.base.WSApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class MallDatabase
{
	private static MallDatabase instance;
	private static MallDatabaseHelper helper;
	private MallDatabase()
	{

	}

	/**
	 * Creates the singleton and its helper together on the first call; synchronized so concurrent
	 * first calls still share one helper.
	 */
	public static synchronized  MallDatabase getInstance()
	{
		if (instance == null)
		{
			instance = new MallDatabase();
			helper = new MallDatabaseHelper(WSApplication.getAppContext());
		}
		return instance;
	}

	/**
	 * Used only as a monitor object, never as a counter. Each method closes the database it
	 * opened, and the helper hands out a shared connection, so serializing all access here keeps
	 * one call from closing the database while another is still using it.
	 */
	private AtomicInteger lock = new AtomicInteger();


	public void addLock(String packageId,String resourceType)
	{
		synchronized (lock)
		{
			SQLiteDatabase wrDatabase = helper.getWritableDatabase();
			if (wrDatabase != null)
			{
				wrDatabase.beginTransaction();
				// Deleting first inside the same transaction turns this into a replace: calling
				// addLock twice for the same pair still leaves one row.
				wrDatabase.delete(MallDatabaseHelper.TABLE_NAME0," packageId = ? and resourceType = ? ", new String[]{packageId,resourceType});
				ContentValues cv = new ContentValues();
				cv.put("packageId", packageId);
				cv.put("resourceType", resourceType);
				wrDatabase.insert(MallDatabaseHelper.TABLE_NAME0, null, cv);
				wrDatabase.setTransactionSuccessful();
				wrDatabase.endTransaction();
				wrDatabase.close();
			}
		}
	}
	/**
	 * True when at least one lock row matches both strings exactly.
	 */
	public boolean isLocked(String packageId, String resourceType)
	{
		boolean isExist = false;
		synchronized (lock)
		{
			SQLiteDatabase rlDatabase = helper.getReadableDatabase();
			if (rlDatabase != null)
			{
				Cursor c = rlDatabase.query(MallDatabaseHelper.TABLE_NAME0, new String[]{" * "}, "packageId = ? and resourceType = ?", new String[]{packageId,resourceType}, null, null, null);
				if (c != null && c.getCount() > 0)
				{
					isExist = true;
					c.close();
				}
				rlDatabase.close();
			}
		}

		return isExist;
	}

	public void addDownloadRecord(String packageId,String resourceType)
	{
		synchronized (lock)
		{
			SQLiteDatabase wrDatabase = helper.getWritableDatabase();
			if (wrDatabase != null)
			{
				wrDatabase.beginTransaction();
				wrDatabase.delete(MallDatabaseHelper.TABLE_NAME1, " packageId = ? and resourceType = ? ", new String[]{packageId,resourceType});
				ContentValues cv = new ContentValues();
				cv.put("packageId", packageId);
				cv.put("resourceType", resourceType);
				// A new or re-added download always starts unclicked, even if the earlier row for
				// the pair had been marked clicked.
				cv.put("isClicked", 0);
				wrDatabase.insert(MallDatabaseHelper.TABLE_NAME1, null, cv);
				wrDatabase.setTransactionSuccessful();
				wrDatabase.endTransaction();
				wrDatabase.close();
			}
		}
	}

	public void removeDownloadRecord(String packageId,String resourceType)
	{
		synchronized (lock)
		{
			SQLiteDatabase wrDatabase = helper.getWritableDatabase();
			if (wrDatabase != null)
			{
				wrDatabase.delete(MallDatabaseHelper.TABLE_NAME1, " packageId = ? and resourceType = ? ", new String[]{packageId,resourceType});
				wrDatabase.close();
			}
		}
	}
	/**
	 * Returns 0 both when no download row exists and when the row is unclicked; 1 appears only
	 * after markClicked has run on an existing row.
	 */
	public int getClickedFlag(String packageId, String resourceType)
	{
		int clicked = 0;
		synchronized (lock)
		{
			SQLiteDatabase rlDatabase = helper.getReadableDatabase();
			if (rlDatabase != null)
			{
				Cursor c = rlDatabase.query(MallDatabaseHelper.TABLE_NAME1, new String[]{" * "}, "packageId = ? and resourceType = ?", new String[]{packageId,resourceType}, null, null, null);
				if (c != null && c.getCount() > 0)
				{
					c.moveToFirst(); 
					clicked = c.getInt(c.getColumnIndex("isClicked"));   
					c.close();
				}
				rlDatabase.close();
			}
		}

		return clicked;
	}

	public void markClicked(String packageId, String resourceType)
	{
		synchronized (lock)
		{
			SQLiteDatabase rlDatabase = helper.getReadableDatabase();
			ContentValues cv = new ContentValues();   
			cv.put("isClicked", 1);  
			// Updates only an existing row: if addDownloadRecord was never called for the pair,
			// nothing is written and getClickedFlag keeps returning 0.
			rlDatabase.update(MallDatabaseHelper.TABLE_NAME1, cv, "packageId = ? and resourceType = ?", new String[]{packageId,resourceType});
			rlDatabase.close();
		}
	}
	
	public boolean hasDownloadRecord(String packageId,String resourceType)
	{
		boolean isExist = false;
		synchronized (lock)
		{
			SQLiteDatabase rlDatabase = helper.getReadableDatabase();
			if (rlDatabase != null)
			{
				Cursor c = rlDatabase.query(MallDatabaseHelper.TABLE_NAME1, new String[]{" * "}, "packageId = ? and resourceType = ?", new String[]{packageId,resourceType}, null, null, null);
				if (c != null && c.getCount() > 0)
				{
					isExist = true;
					c.close();
				}
				rlDatabase.close();

			}
		}
		return isExist;
	}
}

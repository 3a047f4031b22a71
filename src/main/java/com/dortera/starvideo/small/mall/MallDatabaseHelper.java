/*
 * Defines the mall database schema: two tables keyed by an autoincrement _id with packageId and
 * resourceType text columns, the download table adding an integer isClicked column. MallDatabase
 * reads and writes them through the package-visible table name constants.
 */
package com.dortera.starvideo.small.mall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*********************************************************************************
 * 
 * 商场数据库：锁定记录表和下载记录表
 **********************************************************************************/
public class MallDatabaseHelper extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME = "mall.db";//商场的数据库
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	static final String TABLE_NAME0 = "lockTable";
	private static final String CREATE_TABLE0 = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME0 + "(_id INTEGER PRIMARY KEY autoincrement ,  packageId varchar(200),  resourceType varchar(200))";		

	static final String TABLE_NAME1 = "downloadTable";
	private static final String CREATE_TABLE1 = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME1 + "(_id INTEGER PRIMARY KEY autoincrement ,  packageId varchar(200),  isClicked INTEGER ,  resourceType varchar(200))";		


	public MallDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS lets both statements run against a file that already has the tables
		// without failing.
		db.execSQL(CREATE_TABLE0);
		db.execSQL(CREATE_TABLE1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any exception from dropTable is swallowed, so an upgrade never throws from these calls.
		dropTable(db, CREATE_TABLE0);
		dropTable(db, CREATE_TABLE1);
	}

	// 在传入内容前加上"DROP TABLE "执行，失败时忽略
	private boolean dropTable(SQLiteDatabase db, String sql)
	{
		boolean success = false;
		try
		{
			String DROP_TABLE = "DROP TABLE " + sql;
			db.execSQL(DROP_TABLE);
			success = true;
		}
		catch (Exception e)
		{

		}

		return success;
	}


	
}

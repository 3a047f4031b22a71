/*
 * Defines the SQLite schema for one app database and keeps it in step with the schema version.
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and calls onUpgrade when the
 * stored version is lower than DATABASE_VERSION. It wraps each of these calls in a transaction.
 * onCreate builds thirteen tables: projects, project sizes, local music files, and five kinds of
 * entries that have a download URL and md5, four of them with title/language detail rows, plus one
 * table of version numbers. upgradeTables either only adds localMusicTable, or drops eleven tables
 * by name and re-creates them along with localMusicTable, leaving projectTable and its rows
 * untouched.
 */
package com.cydalin.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * File name under the app's database directory; changing it opens a new, empty database
	 * instead of migrating the old one.
	 */
	private static final String DATABASE_NAME = "filmorago.db";
	/**
	 * Stored in the file's user_version. When a device holds a lower number, onUpgrade runs with
	 * that number as oldVersion. A file with a higher number makes the default onDowngrade throw.
	 */
	private static final int DATABASE_VERSION = 7;
	
	/**
	 * Nothing is opened here; the file is created or upgraded on the first getWritableDatabase or
	 * getReadableDatabase call, and a null CursorFactory gives the default cursors.
	 */
	public DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS turns each statement into a no-op for a table that already exists.
		// projectPath is required but not unique, so rows are told apart only by _id, and the two
		// time columns are plain INTEGERs whose unit is set by callers.
		String sql = "CREATE TABLE IF NOT EXISTS projectTable("
        		+ "_id INTEGER PRIMARY KEY autoincrement , "
        		+ " projectPath varchar(200) NOT NULL, "
        		+ " projectTitle varchar(200), "
        		+ " projectXmlPath varchar(200), "
        		+ " projectDuration varchar(200), "
        		+ " projectLastModifyTime INTEGER, "
        		+ " projectExportTime INTEGER, "
        		+ " projectThumb varchar(200))";
		db.execSQL(sql);
		
		// musicId, and likewise filterId, overlayId, elementId and titleId below, is UNIQUE. A
		// second insert with the same id fails with a constraint error instead of adding a row, so
		// refreshing an entry needs an update or a replace.
		sql = "CREATE TABLE IF NOT EXISTS musicTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " musicId INTEGER NOT NULL UNIQUE, "
    		+ " musicName varchar(200), "
    		+ " musicSinger varchar(200),"
    		+ " musicPicture varchar(200),"
    		+ " downloadUrl varchar(200),"
    		+ " md5 varchar(200),"
    		+ " type INTEGER,"
    		+ " version INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS filterTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " filterId INTEGER NOT NULL UNIQUE, "
    		+ " title varchar(200), "
    		+ " filterPicture varchar(200), "
    		+ " downloadUrl varchar(200),"
    		+ " md5 varchar(200),"
    		+ " type INTEGER,"
    		+ " currentIndex INTEGER,"
    		+ " version INTEGER)";
		db.execSQL(sql);
		
		// filterTableId carries no FOREIGN KEY or UNIQUE clause, so SQLite checks neither that it
		// matches a filterTable row nor that a language appears only once for it. The overlay,
		// element and title detail tables follow the same pattern.
		sql = "CREATE TABLE IF NOT EXISTS filterDetailTable("
	    	+ "_id INTEGER PRIMARY KEY autoincrement , "
	    	+ " filterTableId INTEGER NOT NULL, "
	    	+ " title varchar(200), "
	    	+ " language varchar(200))";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS overlayTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " overlayId INTEGER NOT NULL UNIQUE, "
    		+ " title varchar(200), "
    		+ " overlayPicture varchar(200), "
    		+ " downloadUrl varchar(200),"
    		+ " md5 varchar(200),"
    		+ " type INTEGER,"
    		+ " currentIndex INTEGER,"
    		+ " version INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS overlayDetailTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " overlayTableId INTEGER NOT NULL, "
    		+ " title varchar(200), "
    		+ " language varchar(200))";
		db.execSQL(sql);
		
	
		sql = "CREATE TABLE IF NOT EXISTS elementTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " elementId INTEGER NOT NULL UNIQUE, "
    		+ " title varchar(200), "
    		+ " elementPicture varchar(200), "
    		+ " downloadUrl varchar(200),"
    		+ " md5 varchar(200),"
    		+ " type INTEGER,"
    		+ " currentIndex INTEGER,"
    		+ " version INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS elementDetailTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " elementTableId INTEGER NOT NULL, "
    		+ " title varchar(200), "
    		+ " language varchar(200))";
		db.execSQL(sql);
		
	
		sql = "CREATE TABLE IF NOT EXISTS titleTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " titleId INTEGER NOT NULL UNIQUE, "
    		+ " title varchar(200), "
    		+ " titlePicture varchar(200), "
    		+ " downloadUrl varchar(200),"
    		+ " md5 varchar(200),"
    		+ " type INTEGER,"
    		+ " currentIndex INTEGER,"
    		+ " version INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS titleDetailTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " titleTableId INTEGER NOT NULL, "
    		+ " title varchar(200), "
    		+ " language varchar(200))";
		db.execSQL(sql);
		
		// Nothing but _id is unique here, so any number of rows may exist. musicVersion is INTEGER
		// NOT NULL while the other four version columns are varchar, so integer affinity applies
		// only to musicVersion.
		sql = "CREATE TABLE IF NOT EXISTS versionTable("
			+ "_id INTEGER PRIMARY KEY autoincrement , "
			+ " musicVersion INTEGER NOT NULL, "
			+ " filterVersion varchar(200), "
			+ " overlayVersion varchar(200), "
			+ " elementVersion varchar(200), "
			+ " titleVersion varchar(200))";
		db.execSQL(sql);
		
		// projectPath has no UNIQUE clause here, so one path can have several width/height rows.
		sql = "CREATE TABLE IF NOT EXISTS projectPropertyTable("
    		+ "_id INTEGER PRIMARY KEY autoincrement , "
    		+ " projectPath varchar(200) NOT NULL, "
    		+ " projectWidth INTEGER , "
    		+ " projectHeight INTEGER)";
		db.execSQL(sql);
		
		// This definition must stay identical to the two copies in upgradeTables, or new installs
		// and upgraded installs end up with different columns.
		sql = "CREATE TABLE IF NOT EXISTS localMusicTable("
	       		+ "_id INTEGER PRIMARY KEY autoincrement , "
	       		+ " musicPath varchar(200) NOT NULL, "
	       		+ " musicName varchar(200) , "
	       		+ " musicArtist varchar(200) , "
	       		+ " musicAlbum varchar(200) , "
	       		+ " musicSize INTEGER)";
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All migration logic lives in upgradeTables, which is public and can also be called
        // directly with explicit versions.
        upgradeTables(db, oldVersion, newVersion);
	}
	
    /**
     * Picks one of two paths from the versions: only an upgrade starting at exactly 6 takes the
     * light path. Example: 6→7 only adds localMusicTable, while 5→7 or 3→7 take the else branch
     * and lose every row in the tables it drops.
     */
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 6 && newVersion >= 7) {
			String sql = "CREATE TABLE IF NOT EXISTS localMusicTable("
		       		+ "_id INTEGER PRIMARY KEY autoincrement , "
		       		+ " musicPath varchar(200) NOT NULL, "
		       		+ " musicName varchar(200) , "
		       		+ " musicArtist varchar(200) , "
		       		+ " musicAlbum varchar(200) , "
		       		+ " musicSize INTEGER)";
			
			dropTable(db, sql);
			// Creates localMusicTable for a version-6 file; the other tables and their rows are
			// left as they are.
			db.execSQL(sql);
		}
		else {
			// Each drop goes through dropTable, so a table missing from the old file does not
			// abort the upgrade, since DROP TABLE without IF EXISTS raises an error.
			dropTable(db, "musicTable");
			dropTable(db, "filterTable");
			dropTable(db, "filterDetailTable");
			dropTable(db, "overlayTable");
			dropTable(db, "overlayDetailTable");
			dropTable(db, "elementTable");
			dropTable(db, "elementDetailTable");
			dropTable(db, "titleTable");
			dropTable(db, "titleDetailTable");
			dropTable(db, "versionTable");
			// projectTable is not in this list, so saved projects keep their rows through this
			// branch.
			dropTable(db, "projectPropertyTable");
			
			String sql = "CREATE TABLE IF NOT EXISTS localMusicTable("
		       		+ "_id INTEGER PRIMARY KEY autoincrement , "
		       		+ " musicPath varchar(200) NOT NULL, "
		       		+ " musicName varchar(200) , "
		       		+ " musicArtist varchar(200) , "
		       		+ " musicAlbum varchar(200) , "
		       		+ " musicSize INTEGER)";
			dropTable(db, sql);
			
			// These re-creation statements must match onCreate column for column; any drift gives
			// upgraded installs a different schema from new ones.
			sql = "CREATE TABLE IF NOT EXISTS musicTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " musicId INTEGER NOT NULL UNIQUE, "
            		+ " musicName varchar(200), "
            		+ " musicSinger varchar(200),"
            		+ " musicPicture varchar(200),"
            		+ " downloadUrl varchar(200),"
            		+ " md5 varchar(200),"
            		+ " type INTEGER,"
            		+ " version INTEGER)";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS filterTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " filterId INTEGER NOT NULL UNIQUE, "
            		+ " title varchar(200), "
            		+ " filterPicture varchar(200), "
            		+ " downloadUrl varchar(200),"
            		+ " md5 varchar(200),"
            		+ " type INTEGER,"
            		+ " currentIndex INTEGER,"
            		+ " version INTEGER)";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS filterDetailTable("
		        	+ "_id INTEGER PRIMARY KEY autoincrement , "
		        	+ " filterTableId INTEGER NOT NULL, "
		        	+ " title varchar(200), "
		        	+ " language varchar(200))";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS overlayTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " overlayId INTEGER NOT NULL UNIQUE, "
            		+ " title varchar(200), "
            		+ " overlayPicture varchar(200), "
            		+ " downloadUrl varchar(200),"
            		+ " md5 varchar(200),"
            		+ " type INTEGER,"
            		+ " currentIndex INTEGER,"
            		+ " version INTEGER)";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS overlayDetailTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " overlayTableId INTEGER NOT NULL, "
            		+ " title varchar(200), "
            		+ " language varchar(200))";
			db.execSQL(sql);
			
		
			sql = "CREATE TABLE IF NOT EXISTS elementTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " elementId INTEGER NOT NULL UNIQUE, "
            		+ " title varchar(200), "
            		+ " elementPicture varchar(200), "
            		+ " downloadUrl varchar(200),"
            		+ " md5 varchar(200),"
            		+ " type INTEGER,"
            		+ " currentIndex INTEGER,"
            		+ " version INTEGER)";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS elementDetailTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " elementTableId INTEGER NOT NULL, "
            		+ " title varchar(200), "
            		+ " language varchar(200))";
			db.execSQL(sql);
			
		
			sql = "CREATE TABLE IF NOT EXISTS titleTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " titleId INTEGER NOT NULL UNIQUE, "
            		+ " title varchar(200), "
            		+ " titlePicture varchar(200), "
            		+ " downloadUrl varchar(200),"
            		+ " md5 varchar(200),"
            		+ " type INTEGER,"
            		+ " currentIndex INTEGER,"
            		+ " version INTEGER)";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS titleDetailTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " titleTableId INTEGER NOT NULL, "
            		+ " title varchar(200), "
            		+ " language varchar(200))";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS versionTable("
    			+ "_id INTEGER PRIMARY KEY autoincrement , "
    			+ " musicVersion INTEGER NOT NULL, "
    			+ " filterVersion varchar(200), "
    			+ " overlayVersion varchar(200), "
    			+ " elementVersion varchar(200), "
    			+ " titleVersion varchar(200))";
			db.execSQL(sql);
			
			sql = "CREATE TABLE IF NOT EXISTS projectPropertyTable("
            		+ "_id INTEGER PRIMARY KEY autoincrement , "
            		+ " projectPath varchar(200) NOT NULL, "
            		+ " projectWidth INTEGER , "
            		+ " projectHeight INTEGER)";
			db.execSQL(sql);
			
			// IF NOT EXISTS makes this a no-op when localMusicTable is already present, and
			// creates the table when the old file has none.
			sql = "CREATE TABLE IF NOT EXISTS localMusicTable("
		       		+ "_id INTEGER PRIMARY KEY autoincrement , "
		       		+ " musicPath varchar(200) NOT NULL, "
		       		+ " musicName varchar(200) , "
		       		+ " musicArtist varchar(200) , "
		       		+ " musicAlbum varchar(200) , "
		       		+ " musicSize INTEGER)";
			db.execSQL(sql);
		}
    }
    
    /**
     * Runs DROP TABLE on the given text and reports whether it ran. Any exception, such as a
     * SQLiteException for a missing table, is swallowed and gives false. The text is spliced into
     * the SQL unquoted.
     */
    private boolean dropTable(SQLiteDatabase db, String tableName) {
    	boolean dropSuccess = false;
    	
    	try {
    		db.execSQL("DROP TABLE " + tableName);
    		dropSuccess = true;
    	}
    	catch (Exception e) {
    		//Ignore
    	}
    	
    	return dropSuccess;
    }
}

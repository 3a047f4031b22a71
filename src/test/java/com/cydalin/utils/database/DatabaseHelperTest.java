/*
 * Checks the schemas DatabaseHelper and MallDatabaseHelper create and what
 * DatabaseHelper.upgradeTables keeps or clears for given old and new versions. Two helpers read
 * sqlite_master and count rows so tests can compare table lists and contents.
 */
package com.cydalin.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortera.starvideo.small.mall.MallDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Returns user table names sorted by name, leaving out SQLite's internal tables and Android's
     * android_metadata, so only tables the helper made are compared.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata' ORDER BY name", null);
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        return names;
    }

    private static int count(SQLiteDatabase db, String table) {
        // The table name is joined into the SQL because SQLite can't bind a table name as a
        // parameter, so callers pass only fixed names.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void freshDatabaseHasEveryTable() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Thirteen tables in name order; a table the helper adds or renames must be changed here
        // as well.
        assertEquals("[elementDetailTable, elementTable, filterDetailTable, filterTable, localMusicTable, musicTable, "
                + "overlayDetailTable, overlayTable, projectPropertyTable, projectTable, titleDetailTable, titleTable, versionTable]",
                tables(db).toString());
        db.close();
    }

    @Test
    public void upgradeKeepsProjectsAndDropsDownloadTables() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues project = new ContentValues();
        project.put("projectPath", "/p/project1");
        db.insert("projectTable", null, project);
        ContentValues music = new ContentValues();
        music.put("musicId", 7);
        db.insert("musicTable", null, music);
        ContentValues local = new ContentValues();
        local.put("musicPath", "/m/a.mp3");
        db.insert("localMusicTable", null, local);

        // upgradeTables runs on a new helper against the same open database: going from 5 to 7
        // keeps the project row and the local music row but leaves musicTable empty.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).upgradeTables(db, 5, 7);
        assertEquals(1, count(db, "projectTable"));
        assertEquals(0, count(db, "musicTable"));
        assertEquals(1, count(db, "localMusicTable"));

        // from 6 only localMusicTable is (re)created: nothing else is touched
        db.insert("musicTable", null, music);
        // Dropping localMusicTable first shows that the step from 6 recreates it, while the
        // musicTable row put back just before it survives.
        db.execSQL("DROP TABLE localMusicTable");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).upgradeTables(db, 6, 7);
        assertEquals(1, count(db, "musicTable"));
        assertTrue(tables(db).contains("localMusicTable"));
        db.close();
    }

    @Test
    public void mallDatabaseHasLockAndDownloadTables() {
        // The mall helper builds a separate database holding only its lock and download tables.
        SQLiteDatabase db = new MallDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals("[downloadTable, lockTable]", tables(db).toString());
        db.close();
    }
}

/*
 * Tests DatabaseManager's project list rebuild and its online music list, each against a newly
 * built singleton. The rebuild is fed a stale row plus a real project folder and a stray file, and
 * the music list a track with no local copy and one already downloaded.
 */
package com.cydalin.utils.database;

import static org.junit.Assert.assertEquals;

import com.cydalin.filmorago.caption.MediaInfo;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.file.MusicData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private DatabaseManager db;

    @Before
    public void freshDatabase() {
        // Setting the static instance field to null makes getInstance build a new manager, so
        // nothing from an earlier test is reused.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        db = DatabaseManager.getInstance();
    }

    @Test
    public void rebuildingTakesEveryProjectFolderAndNothingElse() throws Exception {
        // A row for a folder that doesn't exist, which the rebuild must leave out.
        db.insertProject("/gone/project9", "Gone");
        new File(MediaPaths.getProjectDir("project1")).mkdirs();
        // A plain file in the project root, which the rebuild must skip because only folders count
        // as projects.
        new File(MediaPaths.getProjectRootDir(), "notes.txt").createNewFile();
        db.rebuildProjectTable();
        List<MediaInfo> projects = db.getProjectList();
        assertEquals(1, projects.size());
        // As the test expects, a project's path holds the folder name and its name holds the full
        // directory path.
        assertEquals("project1", projects.get(0).getPath());
        assertEquals(new File(MediaPaths.getProjectDir("project1")).getPath(), projects.get(0).getName());
        assertEquals(1, db.countProjects());
    }

    @Test
    public void theOnlineMusicListComesBackWithItsMd5AndADownloadedCopyOverItsUrl() throws Exception {
        MusicData fetched = new MusicData();
        fetched.setId(1);
        fetched.setTitle("Morning");
        fetched.setAlbum("Band");
        fetched.setThumbnailPath("0123abcd");
        fetched.setDisplayName("http://media.example/music/morning.mp3");
        MusicData downloaded = new MusicData();
        downloaded.setId(2);
        downloaded.setDisplayName("http://media.example/music/night.mp3");
        // The local copy is named by the md5 of the URL plus .mp3 in the music directory, and
        // creating that file makes the list report the local path in place of the URL.
        String local = MediaPaths.getMusicDir() + ShareUtils.getMd5(downloaded.getDisplayName()) + ".mp3";
        new File(local).createNewFile();
        db.saveMusicList(Arrays.asList(fetched, downloaded));

        List<MusicData> list = db.getMusicList();
        assertEquals("Morning", list.get(0).getTitle());
        assertEquals("Band", list.get(0).getAlbum());
        assertEquals("0123abcd", list.get(0).getThumbnailPath());
        // The first track has no local copy, so its URL comes back unchanged, and the thumbnail
        // field keeps its md5 as well.
        assertEquals("http://media.example/music/morning.mp3", list.get(0).getDisplayName());
        assertEquals(local, list.get(1).getDisplayName());
    }
}

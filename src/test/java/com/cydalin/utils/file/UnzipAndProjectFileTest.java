/*
 * Builds zips in memory and feeds them to FileUtils.unzip and ZipExtractor.extract, checking that
 * nested entries are written and entries climbing out of the target folder are not. It also checks
 * that TimelineFileChecker accepts only a project file that is long enough and closed by its
 * TimeLineProgram tag. TemporaryFolder gives each test new folders and deletes them afterwards.
 */
package com.cydalin.utils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortera.starvideo.small.resources.ZipExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The two unzip paths (engine resources, store downloads) and the project-file check. */
public class UnzipAndProjectFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate entry name and content, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipWritesNestedEntriesAndRefusesOnesOutsideItsFolder() throws Exception {
        File root = tmp.newFolder("root");
        File out = new File(root, "out");
        // The second entry climbs one level out of out/, so if written it would land in root as
        // evil.txt.
        byte[] data = zip("Resources/Fonts/a.ttf", "font", "../evil.txt", "x");
        long[] last = new long[1];
        // The zip's byte length is given as the total, and the progress callback keeps only the
        // last done value it is sent.
        FileUtils.unzip(data.length, new ByteArrayInputStream(data), out.getPath() + "/",
                (done, total) -> last[0] = done);
        assertEquals("font", new String(Files.readAllBytes(new File(out, "Resources/Fonts/a.ttf").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(root, "evil.txt").exists());
        // The last progress value is 4, the byte count of font alone, so the refused entry's
        // single byte is never counted.
        assertEquals(4, last[0]);
    }

    @Test
    public void zipExtractorRefusesEntriesOutsideItsFolder() throws Exception {
        File root = tmp.newFolder("store");
        File zipFile = new File(root, "item.zip");
        try (FileOutputStream f = new FileOutputStream(zipFile)) {
            // Here the escaping entry climbs two levels from Filter/item and would land directly
            // in the store folder.
            f.write(zip("f1/lut.png", "lut", "../../escaped.txt", "x"));
        }
        File out = new File(root, "Filter/item");
        ZipExtractor.extract("1", zipFile, out.getPath(), null, 0, 1);
        assertTrue(new File(out, "f1/lut.png").isFile());
        assertFalse(new File(root, "escaped.txt").exists());
    }

    @Test
    public void projectFileMustBeLongEnoughAndEnclosedInTimeLineProgram() throws Exception {
        // The body is padded with Clip lines past 300 characters so that length alone can't be why
        // the good file fails.
        StringBuilder body = new StringBuilder("<TimeLineProgram version=\"1\">\n");
        while (body.length() < 300) body.append("<Clip/>\n");
        File good = tmp.newFile("Project.xml");
        Files.write(good.toPath(), (body + "</TimeLineProgram>\n").getBytes(StandardCharsets.UTF_8));
        File open = tmp.newFile("open.xml");
        // The same long body but without its closing tag.
        Files.write(open.toPath(), body.toString().getBytes(StandardCharsets.UTF_8));
        File small = tmp.newFile("small.xml");
        // Properly closed, but too short.
        Files.write(small.toPath(), "<TimeLineProgram></TimeLineProgram>".getBytes(StandardCharsets.UTF_8));
        TimelineFileChecker checker = new TimelineFileChecker();
        assertTrue(checker.isValidProject(good.getPath()));
        assertFalse(checker.isValidProject(open.getPath()));
        assertFalse(checker.isValidProject(small.getPath()));
        // A file that doesn't exist gives false rather than an exception.
        assertFalse(checker.isValidProject(new File(tmp.getRoot(), "none.xml").getPath()));
    }
}

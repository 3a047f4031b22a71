/*
 * Unpacks a zip file into a directory, recreating its folders and reporting progress as it goes.
 * Entries are read one at a time from a single stream. An exception inside one entry is caught and
 * extraction moves on to the next, while a failure opening or advancing the archive reaches the
 * caller as an unchecked throw.
 */
package com.dortera.starvideo.small.resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    public static void extract(String resourceId, File target, String outDir, ExtractListener listener, int extra0, int extra1) {
        // Progress compares uncompressed bytes written with the compressed size on disk, so a
        // 1000-byte archive holding 3000 bytes of data reports up to 3000 of 1000.
        long total = target.length();

        ZipInputStream zis = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(target));
            zis = new ZipInputStream(bis);
            // Accumulates across all entries rather than per file, so it grows steadily through
            // the whole archive.
            int position = 0;
            ZipEntry entry = null;

            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int count;
                    byte data[] = new byte[4096];
                    // write the files to the disk
                    String name = entry.getName();
                    File dst = new File(outDir + File.separator + name);
                    // skip entries that would land outside the output directory
                    String outRoot = new File(outDir + File.separator).getCanonicalPath() + File.separator;
                    if (!dst.getCanonicalPath().startsWith(outRoot)) {
                        continue;
                    }
                    // Parent folders are made here because a file entry may come before its
                    // directory entry, or the archive may have none.
                    File parentDir = new File(dst.getParent());
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    if (entry.isDirectory()) {
                        dst.mkdir();
                    } else {
                        FileOutputStream fos = new FileOutputStream(dst);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one file.
                        while ((count = zis.read(data, 0, 4096)) != -1) {
                            dest.write(data, 0, count);
                            if (listener != null) {
                                position += count;
                                listener.onProgress(resourceId, position, total, extra0, extra1);
                            }
                        }
                        dest.flush();
                        dest.close();
                    }
                } catch (Exception ex) {
                }
            }
            zis.close();
        } catch (Exception e) {
            // The original exception is rethrown unchanged; the throw keyword only satisfies the
            // compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is required, and
        // because of erasure the checked exception is thrown as is.
        throw (T) thrown;
    }
}

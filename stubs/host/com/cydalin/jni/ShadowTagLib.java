package com.cydalin.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Part of the plain stand-in for the native engine (see ShadowNativeInterface): the tag reader.
 * It reads a music file's ID3 tag (version 2 text frames, else the version 1 block at the end)
 * and its length through MediaMetadataRetriever, else the tag's TLEN frame.
 */
@Implements(value = TagLib.class, isInAndroidSdk = false)
public class ShadowTagLib {
    private String title = "";
    private String artist = "";
    private String album = "";
    private int lengthSeconds = 0;

    @Implementation
    protected void open(String path) {
        long lengthMs = 0;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[10];
            file.readFully(head);
            if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                int size = ((head[6] & 0x7F) << 21) | ((head[7] & 0x7F) << 14) | ((head[8] & 0x7F) << 7) | (head[9] & 0x7F);
                byte[] tag = new byte[Math.min(size, (int) file.length() - 10)];
                file.readFully(tag);
                lengthMs = readFrames(tag, head[3]);
            } else if (file.length() >= 128) {
                byte[] v1 = new byte[128];
                file.seek(file.length() - 128);
                file.readFully(v1);
                if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
                    Charset latin = Charset.forName("ISO-8859-1");
                    title = new String(v1, 3, 30, latin).trim();
                    artist = new String(v1, 33, 30, latin).trim();
                    album = new String(v1, 63, 30, latin).trim();
                }
            }
        } catch (IOException | RuntimeException e) {
            return;
        }
        Long duration = ShadowNativeInterface.mediaDurationMs(path);
        if (duration != null) {
            lengthMs = duration;
        }
        lengthSeconds = (int) (lengthMs / 1000);
    }

    /** Reads the text frames of an ID3v2.3/2.4 tag; returns TLEN in ms. */
    private long readFrames(byte[] tag, int version) {
        long lengthMs = 0;
        int at = 0;
        while (at + 10 <= tag.length && tag[at] != 0) {
            String id = new String(tag, at, 4, Charset.forName("ISO-8859-1"));
            int size = version >= 4
                    ? ((tag[at + 4] & 0x7F) << 21) | ((tag[at + 5] & 0x7F) << 14) | ((tag[at + 6] & 0x7F) << 7) | (tag[at + 7] & 0x7F)
                    : ((tag[at + 4] & 0xFF) << 24) | ((tag[at + 5] & 0xFF) << 16) | ((tag[at + 6] & 0xFF) << 8) | (tag[at + 7] & 0xFF);
            if (size <= 0 || at + 10 + size > tag.length) {
                break;
            }
            if (id.charAt(0) == 'T') {
                String text = decode(tag, at + 10, size);
                if ("TIT2".equals(id)) {
                    title = text;
                } else if ("TPE1".equals(id)) {
                    artist = text;
                } else if ("TALB".equals(id)) {
                    album = text;
                } else if ("TLEN".equals(id) && text.matches("\\d+")) {
                    lengthMs = Long.parseLong(text);
                }
            }
            at += 10 + size;
        }
        return lengthMs;
    }

    private static String decode(byte[] data, int offset, int size) {
        String[] charsets = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};
        int encoding = data[offset];
        String charset = encoding >= 0 && encoding < charsets.length ? charsets[encoding] : "ISO-8859-1";
        return new String(data, offset + 1, size - 1, Charset.forName(charset)).replace("\u0000", "").trim();
    }

    @Implementation
    protected String title() {
        return title;
    }

    @Implementation
    protected String artist() {
        return artist;
    }

    @Implementation
    protected String album() {
        return album;
    }

    @Implementation
    protected int length() {
        return lengthSeconds;
    }
}

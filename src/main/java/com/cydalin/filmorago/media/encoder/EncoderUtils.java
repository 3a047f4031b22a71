package com.cydalin.filmorago.media.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cydalin.utils.log.AppLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Feeds PCM into an audio encoder and appends a ready-made clip (the logo) to an export.
 */
public class EncoderUtils {
    private static final String TAG = "EncoderUtils";

    /**
     * Queues the bytes info.offset .. info.offset + info.size of input, as much as one input
     * buffer of the codec takes, stamped with info.presentationTimeUs. Returns the number of bytes
     * left over (0 when all were taken), or -1 when the codec had no free input buffer; input's
     * position is then at its limit, as if the bytes were used.
     */
    public static int encodeAudio(boolean isVideo, MediaCodec codec, ByteBuffer input,
                                  MediaCodec.BufferInfo info, boolean endOfStream) {
        input.limit(info.offset + info.size);
        input.position(info.offset);
        int index;
        try {
            index = codec.dequeueInputBuffer(10000);
        } catch (IllegalStateException e) {
            index = -1;
        }
        if (index < 0) {
            input.position(input.limit());
            return -1;
        }
        ByteBuffer target = codec.getInputBuffer(index);
        int count = Math.min(input.remaining(), target.remaining());
        ByteBuffer part = input.duplicate();
        part.limit(part.position() + count);
        target.put(part);
        input.position(input.position() + count);
        int flags = endOfStream && !input.hasRemaining() ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
        codec.queueInputBuffer(index, 0, count, info.presentationTimeUs, flags);
        return input.remaining();
    }

    /**
     * Copies the matching track of the clip at path into the export, its times shifted to start
     * at startTimeUs, while the callback lets it go on. The clip must be encoded like the export.
     */
    public static void addLogoVideo(boolean isVideo, String path, EncodeSession session, long startTimeUs,
                                    EncodeCallback callback) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            String kind = isVideo ? "video/" : "audio/";
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(kind)) {
                    track = i;
                }
            }
            if (track < 0) {
                return;
            }
            extractor.selectTrack(track);
            session.drainEncoder(false);
            ByteBuffer buffer = ByteBuffer.allocateDirect(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, startTimeUs + extractor.getSampleTime(), flags);
                if (!callback.shouldContinue(info)) {
                    break;
                }
                buffer.position(0);
                buffer.limit(size);
                session.writeSample(isVideo, buffer, info);
                buffer.clear();
                extractor.advance();
            }
        } catch (IOException e) {
            AppLog.error(TAG, "logo not added: " + e);
        } finally {
            extractor.release();
        }
    }
}

package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydalin.utils.log.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Waveform of an audio file: a worker thread decodes it with the platform decoder into the peak of
 * each of a fixed number of time slices, and the view draws one bar per slice, the ones inside the
 * selected range (fractions of the length) in the accent colour. Until the peaks are known, or when
 * the file can't be decoded, a flat line is drawn.
 */
public class AudioWaveIamgeView extends ImageView {
    private static final int SLICES = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] peaks = new float[SLICES];
    private float selectedStart = 0;
    private float selectedEnd = 1;
    private volatile Thread decodeThread;

    public AudioWaveIamgeView(Context context) {
        this(context, null);
    }

    public AudioWaveIamgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2);
    }

    public void setAudioPath(final String path) {
        release();
        peaks = new float[SLICES];
        final float[] target = peaks;
        decodeThread = new Thread("AudioWave") {
            @Override
            public void run() {
                try {
                    decode(path, target, this);
                } catch (Exception e) {
                    AppLog.error("AudioWave", "decode failed: " + e);
                }
                postInvalidate();
            }
        };
        decodeThread.start();
    }

    public void setSelectedRange(float start, float end) {
        this.selectedStart = start;
        this.selectedEnd = end;
        invalidate();
    }

    public void release() {
        Thread thread = decodeThread;
        decodeThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void decode(String path, float[] target, Thread self) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = extractor.getTrackFormat(i);
                }
            }
            if (format == null || !format.containsKey(MediaFormat.KEY_DURATION)) {
                return;
            }
            long durationUs = Math.max(1, format.getLong(MediaFormat.KEY_DURATION));
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (decodeThread == self) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    if (buffer != null && info.size > 0) {
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        ShortBuffer samples = buffer.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                        int slice = (int) Math.min(SLICES - 1, info.presentationTimeUs * SLICES / durationUs);
                        float peak = target[slice];
                        while (samples.hasRemaining()) {
                            peak = Math.max(peak, Math.abs(samples.get()) / 32768f);
                        }
                        target[slice] = peak;
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float step = getWidth() / (float) SLICES;
        for (int i = 0; i < SLICES; i++) {
            float position = (i + 0.5f) / SLICES;
            boolean selected = position >= selectedStart && position <= selectedEnd;
            paint.setColor(selected ? 0xFFFF9800 : Color.GRAY);
            float half = Math.max(1, peaks[i] * middle);
            float x = (i + 0.5f) * step;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}

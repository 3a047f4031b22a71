/*
 * Decodes the audio track of one clip on demand. A source is set by path or by raw resource. The
 * first call to seekTo, getSample or forward runs waitHolderInitial, which builds the extractor
 * and decoder once through newPlay under the waitInitial lock. After that, forward decodes ahead
 * and seekTo moves the extractor and decoder, and both keep mMeiaInfo's currentTimeUs and
 * currentFrame in step with the extractor's sample time.
 */
package com.cydalin.filmorago.media.clip;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.filmorago.media.codec.MediaDecoderFactory;
import com.cydalin.utils.log.AppLog;

public class AudioClipHolder extends BaseMediaDecoder {

    private final static String TAG = AudioClipHolder.class.getSimpleName();

    public AudioClipHolder(boolean needSurface) {

        initialAudioClipHolder(needSurface);
    }

    public void initialAudioClipHolder(boolean needSurface) {
        // Audio output writes to no surface, so the output surface is cleared and both
        // end-of-stream flags start false before any decoding.
        this.mOutputSurface = null;

        this.inputDone = false;
        this.outputDone = false;


    }

    @Override
    public void setDataSource(String path) {
        sourcePath = path;
    }

    public void setDataSource(Context context, int rawPath) {
        // The context and raw resource ID are stored for the base class to open; sourcePath is
        // left as it was.
        mContext = context;
        sourceRawResId = rawPath;
    }

    public MediaInfoUpdate getMediaInfo(boolean withTexture) {
        // VideoClipHolder passes true in the same position; only this first argument differs
        // between the two holders.
        return super.getMediaInfo(false, withTexture);
    }

    public MediaInfoUpdate getCurrenMediaInfo() {
        // Returns a copy, so callers can't change the live state that forward and seekTo update;
        // the chunk array is still shared (see cloneObject).
        return mMeiaInfo != null ? MediaInfoUpdate.cloneObject(mMeiaInfo) : null;
    }

    public void requestStop() {
        releaseWhenStop();
        mIsStopRequested = true;
    }

    public long getOffset() {

        // Returns currentFrame, a frame count rather than a time in microseconds.
        return mMeiaInfo.currentFrame;
    }

    @Override
    public long seekTo(long position, int options) {

        long result = 0;

        waitHolderInitial();
        long lastSampleTime = 0;

        if (mHaveInitial && extractor != null && decoder != null) {
            lastSampleTime = extractor.getSampleTime();
            // If the extractor already sits at the requested time, nothing moves and the cached
            // currentTimeUs is returned.
            if (lastSampleTime == position) {
                result = mMeiaInfo.currentTimeUs;
            } else {


                // Jumps to the sync sample at or before the target, so decoding can restart from a
                // sync point and step forward from there.
                extractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                lastSampleTime = extractor.getSampleTime();

                // MediaExtractor reports -1 when no sample remains, so the time is clamped to 0.
                if(lastSampleTime<0){
                    lastSampleTime = 0;
                }

                // Frames are counted from startTimeUs at frameRate; e.g. a sample at 2,500,000 µs
                // with startTimeUs 500,000 and frameRate 25 gives 2,000,000 × 25 / 1,000,000 = 50.
                int lastFrameFix = (int) (((float) (lastSampleTime - mMeiaInfo.startTimeUs) * mMeiaInfo.frameRate / 1000000.0f));

                mMeiaInfo.currentTimeUs = lastSampleTime;
                mMeiaInfo.currentFrame = lastFrameFix;


                inputDone = false;
                outputDone = false;
                // The decoder is flushed only if it has been fed since initialization, which drops
                // input queued before the jump; an IllegalStateException from flush is ignored and
                // the seek continues.
                if (haveForwardAfterInit) {
                    try {
                        decoder.flush();
                    } catch (IllegalStateException e) {
                    }
                    haveForwardAfterInit = false;
                }

                // options 1 passes 300 instead of 5 as the first argument to
                // forwardToAccuratPosition.
                if (options == 1) {
                    forwardToAccuratPosition(300, false, position);
                } else {
                    forwardToAccuratPosition(5, false, position);
                }


                // The result is the extractor's sample time after forwarding, clamped to 0, not
                // the requested position itself.
                lastSampleTime = extractor.getSampleTime();
                if (lastSampleTime < 0) {
                    lastSampleTime = 0;
                }
                result = lastSampleTime;

                lastFrameFix = (int) (((float) (lastSampleTime - mMeiaInfo.startTimeUs) * mMeiaInfo.frameRate / 1000000.0f));

                mMeiaInfo.currentTimeUs = lastSampleTime;
                mMeiaInfo.currentFrame = lastFrameFix;

                result = mMeiaInfo.currentTimeUs;


            }

        } else {
            AppLog.error(TAG, "audio seekto " + position + ",ID = " + getID() + ",fail:extractor=" + extractor);

        }
        return result;
    }

    @Override
    public void waitHolderInitial() {

        synchronized (waitInitial) {
            // Only one initialization runs at a time under waitInitial, and once mHaveInitial is
            // set later calls return at once. If newPlay fails or throws, mHaveInitial stays false
            // and the next call tries again.
            if (!mHaveInitial) {
                try {
                    // Reset before newPlay, so newPlay reports failure unless its extractor setup
                    // records an audio track index.
                    mMeiaInfo.audioIndex = -1;
                    boolean ret = newPlay();
                    if (!ret) {
                        AppLog.error(TAG, "audio newplay error! sourcePath=" + sourcePath);
                        releaseCodecs();
                    } else {
                        mHaveInitial = true;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public MediaInfoUpdate getSample() {
        MediaInfoUpdate outputMediaInfo = null;

        // Proceeds unless playback has reached the end: e.g. currentTimeUs = totalDuration =
        // 8,000,000 returns null, while currentTimeUs 0 always proceeds.
        if ((mMeiaInfo.currentTimeUs != mMeiaInfo.totalDuration)|| mMeiaInfo.currentTimeUs<=0) {
            waitHolderInitial();

            if (mHaveInitial && decoder != null && mMeiaInfo.audioIndex >= 0) {
                // Hands out the live mMeiaInfo, not a copy, so later forward or seekTo calls
                // change what the caller holds.
                outputMediaInfo = mMeiaInfo;
            } else {
                AppLog.error(TAG, "decode error,file have no audio 2");
            }
        }
        return outputMediaInfo;
    }

    @Override
    public int forward() {
        int ret = 0;
        if ((mMeiaInfo.currentTimeUs != mMeiaInfo.totalDuration)|| mMeiaInfo.currentTimeUs<=0) {
            waitHolderInitial();
            if (mHaveInitial && mMeiaInfo.audioIndex >= 0) {

                // Any result other than 1 counts as a failure; a success resets the count.
                ret = doForward(100, false);

                if (ret != 1) {
                    mHaveBeenFailCount++;

                    // On the 11th consecutive failure the codecs are released and mHaveInitial is
                    // cleared so waitHolderInitial rebuilds them through newPlay. One more step is
                    // then tried with 10 as doForward's first argument.
                    if (mHaveBeenFailCount > 10) {
                        //那么就是重新解码器了

                        AppLog.error(TAG, "Audio decode maybe error mHaveBeenFailCount=" + mHaveBeenFailCount + ",try to recreat decoder");

                        releaseCodecs();
                        mHaveInitial = false;

                        //重新创建试试
                        waitHolderInitial();

                        mHaveBeenFailCount = 0;

                        ret = doForward(10, false);
                    }
                } else {
                    mHaveBeenFailCount = 0;
                }
            } else {
                AppLog.error(TAG, "decode error,file have no audio 1");
            }
        }

        return ret;
    }

    public boolean newPlay() {

        try {
            // An existing extractor is reused and set up again rather than replaced.
            if (extractor == null) {
                extractor = new MediaExtractor();
            }

            initialExtrator(extractor, false, false);

            // Returns false when there is no audio track, when no decoder could be created, or on
            // any exception.
            if (mMeiaInfo.audioIndex < 0) {

                AppLog.error(TAG, "media have no audio!");
            } else {
                MediaFormat format = extractor.getTrackFormat(mMeiaInfo.audioIndex);
                extractor.selectTrack(mMeiaInfo.audioIndex);

                MediaDecoderFactory mediaDecoderFactory = new MediaDecoderFactory();

                decoder = mediaDecoderFactory.createDecoder(format);
                if (decoder == null) {
                    AppLog.error(TAG, "Creat audio mediacodec error!");
                } else {

                    WSApplication.getInstance().trackDecoder(decoder.hashCode(),false,false,TAG +" "+ sourcePath);

                    // The per-frame byte size uses the factory's sample rate, read after
                    // createDecoder on the same factory instance, and the channel count already in
                    // mMeiaInfo.
                    mMeiaInfo.frameBytesInLogic = mediaDecoderFactory.calcFrameBytes(mediaDecoderFactory.getSampleRate(), mMeiaInfo.channelCount);

                    // The decoder's buffer arrays are stored in inherited fields once the decoder
                    // exists.
                    decoderInputBuffers = decoder.getInputBuffers();
                    decoderOutputBuffers = decoder.getOutputBuffers();
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}

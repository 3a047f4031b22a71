/*
 * Decodes the video track of one clip, optionally into a surface taken from RenderService's draw
 * item so that frames land in its texture. With needSurface the constructor gets that surface
 * before any decoder exists, because newPlay passes mOutputSurface to the decoder. The first call
 * to seekTo, getSample or forward builds the extractor and decoder once through waitHolderInitial.
 * Then forward decodes ahead and rebuilds the decoder after repeated failures, and seekTo chooses
 * between a sync seek and decoding forward from the current position. mObjectSurfaceSync guards
 * the draw item as initialWithTexture takes it in and requestStop gives it up.
 */
package com.cydalin.filmorago.media.clip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.services.RenderService;
import com.cydalin.filmorago.media.codec.MediaDecoderFactory;
import com.cydalin.filmorago.media.player.TextureToDrawItem;
import com.cydalin.utils.log.AppLog;

public class VideoClipHolder extends BaseMediaDecoder {

    private final static String TAG = VideoClipHolder.class.getSimpleName();

    /**
     * Draw item whose texture receives decoded frames; null when no surface is used or after
     * requestStop.
     */
    TextureToDrawItem mTextureToDrawItem = null;

    /**
     * Set from the constructor argument; forward and getSample consult it for surface bookkeeping.
     */
    private boolean mNeedSurface = false;

    private final Object mObjectSurfaceSync = new Object();

    public VideoClipHolder(boolean needSurface) {

        inputDone = false;
        outputDone = false;

        initialVideoClipHolder(needSurface);
    }

    public void initialVideoClipHolder(boolean needSurface) {
        this.mOutputSurface = null;

        this.mNeedSurface = needSurface;
        if (needSurface) {
            //这里失败重试5次
            int failCount = 0;
            // One try plus up to five retries with 100 ms sleeps between them, so at most six
            // attempts over about 0.5 s. If all fail, mOutputSurface stays null and newPlay later
            // passes a null surface to createDecoder.
            while (!initialWithTexture()) {
                if (failCount >= 5) {
                    break;
                }
                failCount++;
                //休眠0.1秒
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        } else {
            mTextureToDrawItem = null;
        }

    }

    /**
     * Create a new surface for use in MediaCodec.
     */
    public boolean initialWithTexture() {

        RenderService playerService = RenderService.getInstance();
        if (playerService != null) {

            // Returns true only when the draw item has a SurfaceTexture. That texture is wrapped
            // in a new Surface for decoder output, the item is marked ready with updates on, and
            // its texture ID is copied into mMeiaInfo. A missing texture turns the item's updates
            // off and returns false.
            synchronized (mObjectSurfaceSync) {
                final TextureToDrawItem toDrawItem = playerService.getPlayerDetail();

                if (toDrawItem != null) {
                    mSurfaceTexture = toDrawItem.getSurfaceTexture();

                    if (mSurfaceTexture != null) {

                        mOutputSurface = new Surface(mSurfaceTexture);

                        toDrawItem.setSurfaceReady(true);
                        toDrawItem.setUpdateEnabled(true);

                        this.mTextureToDrawItem = toDrawItem;
                        mMeiaInfo.textureID = toDrawItem.getTextureId();

                        return true;
                    } else {
                        toDrawItem.setUpdateEnabled(false);
                    }
                } else {
                    AppLog.error(TAG, "need TextureToDrawItem but null");
                }
            }
        } else {
            AppLog.error(TAG, "error when RenderService null");
        }
        return false;
    }

    @Override
    public void setDataSource(String path) {

        sourcePath = path;
        // Tags the draw item with the path's hash and a timestamped description; without a draw
        // item this only stores the path.
        if (mTextureToDrawItem != null && sourcePath!=null) {
            mTextureToDrawItem.setSourceHash(sourcePath.hashCode());
            mTextureToDrawItem.setSourceInfo("currentTimeMillis=" + System.currentTimeMillis() + ",sourcePath= " + sourcePath);
        }

    }

    public void setDataSource(Context context, int rawPath) {
        mContext = context;
        sourceRawResId = rawPath;

    }

    public MediaInfoUpdate getMediaInfo(boolean withTexture) {
        // Passes true where AudioClipHolder passes false.
        return super.getMediaInfo(true, withTexture);
    }

    public MediaInfoUpdate getCurrenMediaInfo() {
        if (mMeiaInfo != null) {
            // Returns a copy, unlike getSample, which hands out the live object.
            return MediaInfoUpdate.cloneObject(mMeiaInfo);
        } else {
            AppLog.error(TAG, "getCurrenMediaInfo mMeiaInfo == null");
        }


        return null;

    }

    public void requestStop() {

        releaseWhenStop();

        mIsStopRequested = true;

        // Releases and drops the draw item under the same lock initialWithTexture takes, so the
        // two never interleave on it.
        synchronized (mObjectSurfaceSync) {
            if (mTextureToDrawItem != null) {
                mTextureToDrawItem.release();
                mTextureToDrawItem = null;
            }
        }
    }

    public long getOffset() {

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

                boolean forcesync = false;

                // frameDelta starts at 1000, above the threshold of 20, so a backward seek, a seek
                // from time 0 or past the end, or a clip with no known frameRate always takes the
                // sync-seek path.
                int frameDelta = 1000;

                int lastFrameFix = 0;
                if ((position > mMeiaInfo.currentTimeUs) && (mMeiaInfo.frameRate > 0)) {
                    if (mMeiaInfo.currentTimeUs > 0 && mMeiaInfo.currentTimeUs < mMeiaInfo.totalDuration) {
                        //比现在时间大。
                        //计算下偏移
                        lastFrameFix = (int) (((float) (position - mMeiaInfo.currentTimeUs) * mMeiaInfo.frameRate / 1000000.0f));
                        // Example: at 1,000,000 µs a target of 1,500,000 µs at 30 fps gives 15
                        // frames, within 20, so the extractor is not moved and the decoder steps
                        // forward from where it is; a target of 3,000,000 µs gives 60 and takes
                        // the sync seek.
                        frameDelta = lastFrameFix;
                    }
                }

                if (frameDelta > 20) {
                    forcesync = true;

                    // options 1 seeks to the sync sample at or before the target; other values
                    // take the nearest sync sample, which may lie after it.
                    if (options == 1) {
                        extractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    } else {
                        extractor.seekTo(position, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    }

                    // After a sync seek frameDelta drops to 3, so forwardToAccuratPosition gets
                    // 403 or 6 instead of a count based on the old position.
                    frameDelta = 3;
                }


                // Without a sync seek this still reads the extractor's next sample time, and the
                // time and frame fields are set to it before forwarding.
                lastSampleTime = extractor.getSampleTime();

                if (lastSampleTime < 0) {
                    lastSampleTime = 0;
                }
                lastFrameFix = (int) (((float) (lastSampleTime - mMeiaInfo.startTimeUs) * mMeiaInfo.frameRate / 1000000.0f));

                mMeiaInfo.currentTimeUs = lastSampleTime;
                mMeiaInfo.currentFrame = lastFrameFix;


                inputDone = false;
                outputDone = false;
                // Flushes only after a sync seek on a decoder that has been fed; a short forward
                // step keeps the queued frames, so decoding goes on without a restart.
                if (haveForwardAfterInit && forcesync) {
                    try {
                        decoder.flush();
                    } catch (IllegalStateException e) {
                    }
                    haveForwardAfterInit = false;
                }


                // Adds 400 to frameDelta for options 1 and 3 otherwise; e.g. a 15-frame step gives
                // 415 or 18.
                if (options == 1) {
                    forwardToAccuratPosition(frameDelta + 400, true, position);
                } else {
                    forwardToAccuratPosition(frameDelta + 3, true, position);
                }

                // The new current time is the extractor's position after forwarding, clamped to 0.
                lastSampleTime = extractor.getSampleTime();

                //修改一下他的解码到哪里了
                //设置正确的进度
                lastFrameFix = (int) (((float) (lastSampleTime - mMeiaInfo.startTimeUs) * mMeiaInfo.frameRate / 1000000.0f));



                if (lastSampleTime < 0) {
                    lastSampleTime = 0;
                }

                result = lastSampleTime;


                mMeiaInfo.currentTimeUs = result;
                mMeiaInfo.currentFrame = lastFrameFix;

                result = mMeiaInfo.currentTimeUs;

            }

        } else {
            AppLog.error(TAG, "video seekto " + position + ",ID = " + getID() + ",fail:extractor=" + extractor);
        }
        return result;
    }

    @Override
    public void waitHolderInitial() {

        // Uses the same one-time initialization as the audio holder; videoIndex is reset so
        // newPlay fails unless its extractor setup records a video track.
        synchronized (waitInitial) {
            if (!mHaveInitial) {
                try {
                    mMeiaInfo.videoIndex = -1;
                    boolean ret = newPlay();
                    if (!ret) {
                        AppLog.error(TAG, "video newplay error! sourcePath=" + sourcePath);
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

        // A clip already at its end, where currentTimeUs equals a positive totalDuration, returns
        // the live info without initializing. Otherwise the decoder is built on demand and the
        // texture's updates are turned back on.
        if (mMeiaInfo != null && (mMeiaInfo.currentTimeUs==mMeiaInfo.totalDuration) && mMeiaInfo.currentTimeUs>0) {
            //已经结束了的情况-
            outputMediaInfo = mMeiaInfo;
        } else {
            waitHolderInitial();
            if (mHaveInitial && decoder != null && mMeiaInfo != null && mMeiaInfo.videoIndex >= 0) {
                if (mTextureToDrawItem != null) {
                    mTextureToDrawItem.setUpdateEnabled(true);
                }

                if (mTextureToDrawItem == null && mNeedSurface) {
                    // surface not ready yet; the sample is still handed out
                }
                // Returns the live object, not a copy.
                outputMediaInfo = mMeiaInfo;
            }
        }

        return outputMediaInfo;
    }

    @Override
    public int forward() {
        int ret = 0;

        if (mOutputSurface != null && mMeiaInfo != null && mTextureToDrawItem != null) {
            // Refreshes textureID from the draw item before each step, so callers see its current
            // texture.
            mMeiaInfo.textureID = mTextureToDrawItem.getTextureId();
        }

        if ((mMeiaInfo.currentTimeUs != mMeiaInfo.totalDuration)|| mMeiaInfo.currentTimeUs<=0) {
            waitHolderInitial();
            if (mHaveInitial && mMeiaInfo.videoIndex >= 0) {

                // Any result other than 1 counts as a failure; the count carries across calls and
                // a success resets it.
                ret = doForward(100, true);

                if (ret != 1) {
                    //已经失败几次了
                    mHaveBeenFailCount++;
                } else {
                    mHaveBeenFailCount = 0;
                }

                boolean mustReleaseAndCreateNew = false;

                if (mHaveBeenFailCount > 10) {
                    //那么就是重新解码器了
                    mustReleaseAndCreateNew = true;
                }

                boolean failTooMuchUpdateFrame = false;
                // A surface wait count above 50 is only logged and does not by itself rebuild the
                // decoder. That count is reset only when a rebuild happens because of the failure
                // count.
                if (mNeedSurface && mTextureToDrawItem != null) {
                    if (mTextureToDrawItem.getSurfaceWaitCount() > 50) {

                        failTooMuchUpdateFrame = true;
                    }
                }

                if (failTooMuchUpdateFrame) {
                    AppLog.error(TAG,
                            "Video decode maybe error failTooMuchUpdateFrame=" + failTooMuchUpdateFrame + " ,getSurfaceWaitCount=" + mTextureToDrawItem.getSurfaceWaitCount());
                }

                // The rebuild runs on the 11th consecutive failure. It remembers the current time,
                // releases the codecs, initializes again through newPlay, and then decodes once
                // with 10 and false as doForward's arguments.
                if (mustReleaseAndCreateNew) {

                    long currentTime = mMeiaInfo.currentTimeUs;
                    releaseCodecs();

                    mHaveInitial = false;

                    //重新创建试试
                    waitHolderInitial();

                    mHaveBeenFailCount = 0;

                    if (failTooMuchUpdateFrame && mTextureToDrawItem != null) {
                        mTextureToDrawItem.resetSurfaceWaitCount();
                    }

                    ret = doForward(10, false);

                    // If that step succeeds but the rebuilt decoder reports an earlier time,
                    // seekTo(currentTime, 0) moves back; e.g. 4,000,000 µs before the rebuild and
                    // 0 after it triggers the seek.
                    if (ret == 1) {
                        if (mMeiaInfo.currentTimeUs < currentTime) {
                            //定位回来~
                            seekTo(currentTime, 0);
                        }
                    }
                }

                if (mTextureToDrawItem != null) {
                    mTextureToDrawItem.setUpdateEnabled(true);
                    // onFrameDrawn is reported only for a successful step when a surface is in
                    // use.
                    if (ret == 1 && mNeedSurface) {
                        mTextureToDrawItem.onFrameDrawn();
                    }
                }
            } else {
                AppLog.error(TAG, "decode error,file have no video 1");
            }
        }

        return ret;
    }

    public boolean newPlay() {

        try {
            // Unlike the audio holder, each call releases any previous extractor and creates a new
            // one, with System.gc requested in between.
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            System.gc();

            extractor = new MediaExtractor();

            initialExtrator(extractor, true, false);

            if (mMeiaInfo.videoIndex < 0) {

                AppLog.error(TAG, "media have no video!");
            } else {
                MediaFormat format = extractor.getTrackFormat(mMeiaInfo.videoIndex);
                extractor.selectTrack(mMeiaInfo.videoIndex);

                MediaDecoderFactory decoderFactory = new MediaDecoderFactory();

                // The decoder renders into mOutputSurface, which is null when needSurface was
                // false or every surface attempt failed.
                decoder = decoderFactory.createDecoder(format, mOutputSurface, -1);
                if (decoder == null) {
                    AppLog.error(TAG, "Creat video mediacodec error! mMeiaInfo.textureID=" + mMeiaInfo.textureID);
                } else {

                    // Registers the decoder's hash code with WSApplication, labelled with the
                    // path, the texture ID and the current time.
                    WSApplication.getInstance().trackDecoder(decoder.hashCode(), false, true, TAG+",sourcePath="+sourcePath+",textureID="+mMeiaInfo.textureID+",currentTimeMillis="+System.currentTimeMillis());

                    decoderInputBuffers = decoder.getInputBuffers();
                    decoderOutputBuffers = decoder.getOutputBuffers();
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public SurfaceTexture getSurfaceTexture() {
        // Returns the SurfaceTexture in the inherited field, which initialWithTexture sets from
        // the draw item.
        return mSurfaceTexture;
    }

    public TextureToDrawItem getTextureToDrawItem() {
        return mTextureToDrawItem;
    }
}

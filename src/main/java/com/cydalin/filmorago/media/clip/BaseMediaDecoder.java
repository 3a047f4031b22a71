/*
 * Reads a media source through a MediaExtractor, feeds its samples into a MediaCodec, and keeps
 * the results in one shared MediaInfoUpdate (mMeiaInfo). initialExtrator opens the raw resource or
 * the path, reads the track formats, estimates the frame rate and leaves the extractor rewound.
 * doForward then pumps samples into the decoder until one output frame appears. That frame is
 * copied into mMeiaInfo.chunk, held for the caller, or rendered to the output surface.
 * forwardToAccuratPosition calls forward() repeatedly to reach a target time, and releaseCodecs or
 * releaseWhenStop tear the pipeline down so that initialExtrator must run again.
 */
package com.cydalin.filmorago.media.clip;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.utils.log.AppLog;

import java.nio.ByteBuffer;

public abstract class BaseMediaDecoder
{
    private static final String TAG = BaseMediaDecoder.class.getSimpleName();
    public  static final int MAX_FORWARD_FAIL_COUNT = 10;
    public  static final int MAX_FORWARD_NO_UPDATE_FRAME_COUNT = 50;
    protected final boolean isDebug = false;
    protected Context mContext;
    /**
     * Shared state read and written by every stage: track indexes, format values, current time and
     * frame, and the last decoded chunk; getMediaInfo hands out a clone of it.
     */
    protected MediaInfoUpdate mMeiaInfo = new MediaInfoUpdate();
    protected BufferInfo mBufferInfo = new BufferInfo();
    /**
     * Output buffer held while force-buffer mode is on; it stays valid until
     * manualReleaseOutputBuffer gives it back to the codec.
     */
    protected ByteBuffer mFrameBuffer = null;
    /**
     * Set by releaseWhenStop; volatile so a thread polling it sees the change without locking.
     */
    protected volatile boolean mIsStopRequested = false;

    /**
     * Identity hash of this decoder; initialExtrator stores it in mMeiaInfo.ID.
     */
    public int getID(){
        return hashCode();
    }
    /**
     * Timeout in microseconds for each dequeue call in doForward, so every attempt waits at most
     * 10 ms.
     */
    protected int TIMEOUT_USEC = 10000;
    protected String sourcePath = null;
    /**
     * -1 means no raw resource; when set, initialExtrator opens it in preference to sourcePath.
     */
    protected int    sourceRawResId = -1;
    protected MediaCodec    decoder;
    protected MediaExtractor extractor;
    protected       SurfaceTexture mSurfaceTexture = null;
    protected       Surface mOutputSurface = null;
    boolean outputDone = false;
    boolean inputDone  = false;
    ByteBuffer[] decoderInputBuffers = null;
    ByteBuffer[] decoderOutputBuffers = null;
    protected volatile boolean mHaveInitial = false;
    /**
     * Lock object, also taken by manualReleaseOutputBuffer around the buffer release.
     */
    protected final Object waitInitial = new Object();
    public boolean    haveForwardAfterInit = false;

    public abstract void waitHolderInitial();

    abstract public long seekTo(long time, int mode);

    abstract public void setDataSource(String path);
    abstract public int forward();
    abstract public MediaInfoUpdate getSample();
    /**
     * fetch media detail info, from the cached info or from the source
     */
    public MediaInfoUpdate getMediaInfo(boolean longAudio, boolean both) {
        MediaInfoUpdate mf = null;
        if(mMeiaInfo != null && mMeiaInfo.totalDuration > 0  && !both){
            mf = MediaInfoUpdate.cloneObject(mMeiaInfo);
        }else if( sourcePath != null || sourceRawResId != -1){
            mf = new MeidaClipInfo().getMediaInfo(sourcePath, longAudio,both);
        }
        return mf;
    }

    public long getCurrentTime(){
        return mMeiaInfo != null ?  mMeiaInfo.currentTimeUs  : -1;
    }

    /**
     * get value from to media format
     * @param type 0: int, 1: long, 2: string, 3: float
     */
    public Object getValueFromFormat(MediaFormat format,  String key , int type ) {
        if( format != null ){
            if(format.containsKey(key)){
                if( type == 0 ){
                    return  format.getInteger(key);
                }else if( type == 1 ) {
                    return  format.getLong( key) ;
                }else if( type == 2 ) {
                    return  format.getString( key) ;
                }else if( type == 3 ) {
                    return  (float)format.getInteger(key);
                }else {
                    return  0;
                }
            }else{
                if( type == 0 ){
                    return  0;
                }else if( type == 1 ) {
                    return  0L ;
                }else if( type == 2 ) {
                    return  "" ;
                }else if( type == 3 ) {
                    return  0.0f;
                } else {
                    return  0;
                }
            }

        }

        return 0;
    }

    /**
     * get the index of the audio/video track from the extractor
     * @param isVideo 	     true: video track , false: audio track
     * @return the track index , -1: no track type
     */
    public  int  getMediaTrack(MediaExtractor extractor, boolean isVideo){
        int trackIndex = -1;
        String tackType = isVideo?"video/":"audio/";
        if (extractor != null) {
            int  numTracks = extractor.getTrackCount();
            for ( int i = 0; i < numTracks ; i++ ) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format != null) {
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null &&  mime.startsWith(tackType)) {
                        trackIndex = i;
                        return trackIndex;
                    }
                }
            }
        }

        return trackIndex;
    }

    /**
     * release media codec and extractor
     */
    public void releaseCodecs(){
        AppLog.debug(TAG, "releaseCodecs ");
        try{
            if( extractor != null ){
                if( mMeiaInfo != null && mMeiaInfo.audioIndex >=0){
                    extractor.unselectTrack(mMeiaInfo.audioIndex);
                }
                if( mMeiaInfo != null && mMeiaInfo.videoIndex >=0){
                    extractor.unselectTrack(mMeiaInfo.videoIndex);
                }
                extractor.release();
                extractor = null;
            }
            if( decoder != null  ){
                decoder.stop();
                decoder.release();
                // The decoder is unregistered from the application under its hashCode before the
                // reference is dropped.
                WSApplication.getInstance().unregisterDecoder(decoder.hashCode());
                decoder = null;
            }
        }catch(Exception e){
        }
        decoderInputBuffers = null;
        decoderOutputBuffers = null;
        mMeiaInfo.chunk = null;
        mMeiaInfo.chunkSize = 0;
        mMeiaInfo.videoIndex = -1;
        mMeiaInfo.audioIndex = -1;
        mHaveInitial = false;
        System.gc();
    }


    /**
     * release the output surface and the codecs and mark the decoder as stopped
     */
    protected void releaseWhenStop() {
        AppLog.debug(TAG, "codec finish job,releaseWhenStop 1");
        try{
            if( mOutputSurface != null  ){
                mOutputSurface.release();
                mOutputSurface = null;
            }
            releaseCodecs();
        }catch(Exception e){

        }
        sourcePath = null;
        mIsStopRequested = true;
    }


    /**
     * estimate the frame rate from the timestamps of the first samples
     * @return the frame rate, or a negative value when it can't be estimated
     */
    public float getFrameRateByExtract(MediaExtractor extractor, boolean isVideo, long duration){
        long frameTime10 = 0;
        if (extractor == null || extractor.getTrackCount() < 1) {
            return -2;
        }
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        long frameTime = extractor.getSampleTime();
        boolean haveNext = extractor.advance();
        if( !haveNext ){
            return -4;
        }
        int index = 0;
        int count = 30;
        long position = 0;
        long frameCount = 0;
        long frameCount10 = 0;
        while(index <= count && haveNext){
            long lastPosition = extractor.getSampleTime();
            // Stops once the sample time goes backwards and is either within 80000 µs of the
            // duration or not positive. That sample is still counted in frameCount.
            if( lastPosition < position && ((lastPosition + 80000) >= duration || lastPosition <= 0) ){
                haveNext = false;
            }else{
                haveNext = extractor.advance();
                position = lastPosition;
            }
            frameCount++;
            if(index >= 3){
                frameCount10++;
                // frameTime10 is the first positive sample time from the fourth loop pass onward,
                // which keeps the first samples out of the main estimate.
                if( frameTime10 <= 0 && lastPosition > 0 ){
                    frameTime10 = lastPosition;
                }
            }
            index++;
        }
        if( position > frameTime){
            long bitTime = (position - frameTime);
            float frameRateAll = 1000000L * (frameCount - 1) / bitTime;

            float frameRate = (frameCount10 - 1) * 1000000L / (position - frameTime10);
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // The extractor is rewound again only on success; frameRateAll, over all samples, is
            // used when the later-sample rate comes out as 0.
            return  frameRate > 0 ? frameRate : frameRateAll;
        }else{
            return -3;
        }
    }

    /**
     * open the source and read the track info into the media info
     */
    public void   initialExtrator(MediaExtractor extractor ,boolean longAudio, boolean both){
        int audioTrack = -1;
        int videoTrack = -1;
        long avgDuraion = 0;
        long videoDuraion = 0;
        MediaFormat format = null;
        try{
            if( mMeiaInfo == null ){
                mMeiaInfo = new MediaInfoUpdate();
            }
            if( sourceRawResId != -1){
                // The descriptor's offset and declared length limit the extractor to the
                // resource's own bytes inside the package; the descriptor is closed once
                // setDataSource has it.
                AssetFileDescriptor srcfd = mContext.getResources().openRawResourceFd(sourceRawResId);
                extractor.setDataSource(srcfd.getFileDescriptor(), srcfd.getStartOffset(), srcfd.getDeclaredLength());
                srcfd.close();
            }else if(sourcePath != null){
                extractor.setDataSource(sourcePath);
            }else{
                // With no source the method returns before ID or any track info is set.
                return;
            }
            mMeiaInfo.ID = getID();
            if (!longAudio || both) {
                audioTrack = getMediaTrack(extractor, false);
                mMeiaInfo.audioIndex = audioTrack;
                if (audioTrack >= 0) {
                    extractor.selectTrack(audioTrack);
                    format = extractor.getTrackFormat(audioTrack);
                    mMeiaInfo.channelCount = (Integer)getValueFromFormat(format, MediaFormat.KEY_CHANNEL_COUNT,0);
                    mMeiaInfo.sampleRate = (Integer)getValueFromFormat(format, MediaFormat.KEY_SAMPLE_RATE, 0);
                    avgDuraion = (Long)getValueFromFormat(format, "durationUs", 1);
                    float rate = getFrameRateByExtract(extractor, false, avgDuraion);
                    mMeiaInfo.frameRate =rate;
                    mMeiaInfo.bitRate = (Integer)getValueFromFormat(format, MediaFormat.KEY_BIT_RATE, 0);
                    extractor.unselectTrack(audioTrack);
                }
            }
            if (longAudio || both) {
                videoTrack = getMediaTrack(extractor, true);
                mMeiaInfo.videoIndex = videoTrack;
                if (videoTrack >= 0) {
                    extractor.selectTrack(videoTrack);
                    format = extractor.getTrackFormat(videoTrack);
                    mMeiaInfo.width  = (Integer)getValueFromFormat(format, MediaFormat.KEY_WIDTH, 0);
                    mMeiaInfo.height = (Integer)getValueFromFormat(format, MediaFormat.KEY_HEIGHT, 0);
                    videoDuraion     = (Long)getValueFromFormat(format, "durationUs", 1);
                    float rate    = getFrameRateByExtract(extractor, true, videoDuraion);
                    mMeiaInfo.frameRate  = rate;
                    mMeiaInfo.bitRate = (Integer)getValueFromFormat(format, MediaFormat.KEY_BIT_RATE, 0);
                    extractor.unselectTrack(videoTrack);
                }
            }

            // both takes the longer of the two durations; a track that was not read contributes 0.
            if (both) {
                mMeiaInfo.totalDuration   = Math.max(avgDuraion, videoDuraion);
            } else if (longAudio) {
                mMeiaInfo.totalDuration = videoDuraion;
            } else {
                mMeiaInfo.totalDuration = avgDuraion;
            }
            // Example: 10,000,000 µs at 30 fps gives 300 frames.
            mMeiaInfo.totalFrameGuess = (int) (mMeiaInfo.totalDuration * mMeiaInfo.frameRate / 1000000.0f);
            // The found tracks are selected together and rewound, then unselected again, leaving
            // the extractor at its start with no track selected.
            if (mMeiaInfo.videoIndex >= 0 || mMeiaInfo.audioIndex >= 0) {
                if (mMeiaInfo.videoIndex >= 0) {
                    extractor.selectTrack(mMeiaInfo.videoIndex);
                }
                if (mMeiaInfo.audioIndex >= 0) {
                    extractor.selectTrack(mMeiaInfo.audioIndex);
                }
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                if (mMeiaInfo.videoIndex >= 0) {
                    extractor.unselectTrack(mMeiaInfo.videoIndex);
                }
                if (mMeiaInfo.audioIndex >= 0) {
                    extractor.unselectTrack(mMeiaInfo.audioIndex);
                }
            }
        }catch(Exception e){
        }
    }


    // variable for decoding
    private boolean isForceNeedBuffer = false;
    /**
     * -1 means no output buffer is currently held.
     */
    private int mOutputBufferIndex = -1; // buffer index after decode a fream
    /**
     * fetch frame from decoder , driver by external  and decode current frame
     * @param timesToskip :the maximum number of decode steps before a frame is taken
     * @param onlyjump   true : only decode a frame and not fetch the data
     * @return 1 if a frame was decoded, else 0
     */

    public  int doForward( int timesToskip , boolean onlyjump){
        if( outputDone && inputDone)
            return 0;
        if( !onlyjump && mMeiaInfo != null) {
            mMeiaInfo.chunk = null ;
            mMeiaInfo.chunkSize= 0 ;
        }
        haveForwardAfterInit = true;
        int timesToForward = timesToskip;
        int inputBufIndex = -1;
        int outputBufIndex = - 1;
        int decoderInputCount= 0 ;
        int decoderOutCount  = 0;
        int inputFailCount = 0;
        int outputTryCount = 0;
        boolean haveShown = false;
        boolean needRender = true;
        int  step = 0;
        // diff is the number of queued samples not yet matched by an output. Once it reaches 20,
        // each side is tried again only if its last dequeue returned no buffer.
        while( timesToForward > step++  && !haveShown  &&   decoder != null  && extractor != null ){
            // pull data from extractor to decoder input buffer
            int diff = Math.abs(decoderInputCount-decoderOutCount);
            // an IllegalStateException only skips the rest of this section
            feedInput:
            if ( !inputDone && ( ( inputBufIndex < 0  || 20 > diff ) && inputFailCount < timesToForward ) ){
                // Counts attempts, not failures, and is capped at timesToForward within one call.
                inputFailCount ++;
                try{
                    inputBufIndex = decoder.dequeueInputBuffer( TIMEOUT_USEC);
                }catch(IllegalStateException exception){
                    break feedInput;
                }
                if ( inputBufIndex >= 0) {
                    decoderInputCount++;
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    try{
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer flagged end of stream is queued instead.
                        if (chunkSize < 0) {
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long presentationTimeUs = extractor.getSampleTime();
                            decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, extractor.getSampleFlags());
                            extractor.advance();
                        }
                    }catch (Exception e){}
                }

                // After more than 10 feed attempts in one call, input is marked done either when
                // the extractor has no sample and no frame has been decoded yet, or when the
                // sample time equals the total duration.
                if( mMeiaInfo != null && mMeiaInfo.totalDuration > 0 && inputFailCount > 10){
                    if( extractor.getSampleTime() < 0 && mMeiaInfo.currentTimeUs < 0 ){
                        inputDone = true;
                    }else if( (mMeiaInfo.totalDuration ==  extractor.getSampleTime()) ){
                        inputDone = true;
                    }
                }
            }

            // pull data from decoder out buffer to surface
            // an IllegalStateException only skips the rest of this section
            drainOutput:
            if ( ( outputBufIndex < 0 || 20 > diff ) && outputTryCount < timesToForward ) {
                outputTryCount++;
                try{
                    outputBufIndex = decoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                }catch(IllegalStateException exception){
                    break drainOutput;
                }

                needRender= true;
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (inputDone && outputTryCount > 10){ // output not ready on counter 10, can't get frame buffer
                        outputDone = true;
                    }
                }else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    decoderOutputBuffers = decoder.getOutputBuffers();
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    if( !onlyjump ){
                        try{
                            mMeiaInfo.channelCount = (Integer)getValueFromFormat( newFormat,MediaFormat.KEY_CHANNEL_COUNT,0);
                            mMeiaInfo.sampleRate = (Integer)getValueFromFormat(newFormat, MediaFormat.KEY_SAMPLE_RATE, 0);
                        }catch(Exception e){

                        }
                    }
                } else if (outputBufIndex < 0) {
                    // Any other negative code is not caught here and propagates to the caller of
                    // forward().
                    throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + outputBufIndex);
                } else {
                    haveShown = true;
                    decoderOutCount++;
                    // From API 18 on, a zero-size buffer is released without rendering.
                    if( Build.VERSION.SDK_INT >= 18 )
                        needRender = (mBufferInfo.size != 0);
                    // Force mode releases the previously held buffer and keeps the new one
                    // unreleased, so the caller reads it through getFrameBuffer until the next
                    // frame or manualReleaseOutputBuffer.
                    if( isForceNeedBuffer ){
                        manualReleaseOutputBuffer();
                        mFrameBuffer = decoderOutputBuffers[outputBufIndex];
                        mOutputBufferIndex = outputBufIndex;
                    }else if( !onlyjump ){
                        if( mBufferInfo.size > 0 ){
                            ByteBuffer outputBuf = decoderOutputBuffers[outputBufIndex];
                            if( outputBuf != null ){
                                // The chunk array is reused when it is big enough and otherwise
                                // reallocated at no less than 10 KiB.
                                if( mMeiaInfo.chunk == null || (mMeiaInfo.chunk != null && mMeiaInfo.chunk.length < outputBuf.capacity())){ // allocate the buffer big enough for the chunk
                                    int bufferSize = Math.max(10*1024, outputBuf.capacity());
                                    mMeiaInfo.chunk = new byte[bufferSize];
                                }
                                outputBuf.get(mMeiaInfo.chunk, outputBuf.position(), mBufferInfo.size);
                                outputBuf.clear();
                            }
                            mMeiaInfo.chunkSize = mBufferInfo.size;
                        }else{
                            mMeiaInfo.chunk = null   ;
                            mMeiaInfo.chunkSize  = 0   ;
                        }
                    }
                    if( !isForceNeedBuffer ){
                        // Renders only when a surface exists, the buffer has data and
                        // forwardToAccuratPosition has not switched rendering off.
                        boolean doDecode = ( mOutputSurface != null) && needRender && mRenderFrameWhenForward;
                        try{
                            decoder.releaseOutputBuffer(outputBufIndex, doDecode);
                        }catch(Exception x){

                        }
                    }
                    boolean isDrop = mMeiaInfo.currentTimeUs == mBufferInfo.presentationTimeUs ? true : false;
                    if( isDrop){
                    }
                    // End of stream pins the current time to totalDuration instead of the buffer
                    // timestamp.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mMeiaInfo.currentTimeUs = mMeiaInfo.totalDuration;
                    }else{
                        mMeiaInfo.currentTimeUs = mBufferInfo.presentationTimeUs ;
                    }
                    // Example: 1,000,000 µs after startTimeUs at 30 fps gives frame 31, since
                    // numbering starts at 1.
                    mMeiaInfo.currentFrame = (int)((mMeiaInfo.currentTimeUs-mMeiaInfo.startTimeUs) * mMeiaInfo.frameRate/1000000.0f) + 1;
                }
            }
        }
        haveForwardAfterInit = true;
        return  haveShown?1:0;
    }
    public  void setForceNeedBuffer(boolean isForce){
        isForceNeedBuffer = isForce;
    }

    public  boolean getIsForceNeedBuffer(){
        return isForceNeedBuffer;
    }
    public  ByteBuffer getFrameBuffer(){
        return mFrameBuffer;
    }
    /**
     * The same BufferInfo instance is overwritten by every dequeue in doForward.
     */
    public  BufferInfo getFrameInfo(){
        return mBufferInfo;
    }
    public MediaCodec getDecoder(){
        return decoder;
    }


    private long mReleaseBufferStartTime = 0L;
    private boolean mRenderFrameWhenForward = true;
    protected int mHaveBeenFailCount = 0;
    public void setRleaseTimeStartUS(long timeUS){
        mReleaseBufferStartTime = timeUS;
    }
    /**
     * Releases the held buffer without rendering under the waitInitial lock and ignores codec
     * errors; the fields are reset afterwards, outside the lock.
     */
    public void manualReleaseOutputBuffer(){
        synchronized (waitInitial){
            if( mOutputBufferIndex >= 0 ){
                try{
                    decoder.releaseOutputBuffer(mOutputBufferIndex, false);
                }catch( Exception e){

                }
            }
        }
        mFrameBuffer = null;
        mOutputBufferIndex = -1;
    }

    public MediaExtractor getExtartor(){
        return extractor;
    }
    /**
     * frameInterval is one frame in microseconds, 33333 at 30 fps. The loop stops once the target
     * is at most one frame ahead, so the result may land up to one frame before time. It also
     * stops after more than 3 calls that do not change the distance, for example at the end of the
     * stream.
     */
    public long forwardToAccuratPosition(int timesToForward, boolean needBuffer, long time) {
        long frameInterval = (long)(1000000.0f / mMeiaInfo.frameRate);
        long diffTime =  time - mMeiaInfo.currentTimeUs;
        int i = 0;
        long currentTime = 0;
        long lastDiff = (time - (long)mMeiaInfo.currentTimeUs);

        while( i++ < timesToForward && mMeiaInfo.currentTimeUs < time && diffTime > frameInterval ){
            // skip rendering while the target is still more than two frames away
            if( diffTime > 2 * frameInterval && timesToForward > 3 ){
                mRenderFrameWhenForward = false;
            }else{
                mRenderFrameWhenForward = true;
            }
            forward();
            diffTime = time - mMeiaInfo.currentTimeUs;
            if( lastDiff == diffTime && i > 3){
                break;
            }
            lastDiff = diffTime;
        }
        // Rendering is switched back on so that later direct forward calls draw their frames.
        mRenderFrameWhenForward = true;
        currentTime = mMeiaInfo.currentTimeUs;
        return currentTime;
    }
}

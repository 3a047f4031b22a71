/*
 * Drives one track of RenderService, audio or video, on its own thread: run loops pulling frames
 * or samples through native calls, pacing the track against the other through the service's
 * playback controller during realtime playback, or feeding an encode session during export.
 * Coordination goes through fields on the shared service (modeChanged, sessionId, the ready flags)
 * plus this worker's stopRequested and a private lock that idle waits sleep on and control calls
 * notify. restart starts or replaces the thread; wakeUp, stop, waitForSeek and haltThread run on
 * other threads and poll state with bounded sleeps. When a track ends it marks itself ready, and a
 * track that then sees both ready reports the finish; in export without premium, the two tracks
 * first meet at a barrier and a logo clip is appended.
 */
package com.dortera.starvideo.services;

import android.media.MediaCodec;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.filmorago.media.clip.MediaInfoUpdate;
import com.cydalin.filmorago.media.encoder.EncodeCallback;
import com.cydalin.filmorago.media.encoder.EncodeSession;
import com.cydalin.filmorago.media.encoder.EncoderUtils;
import com.cydalin.filmorago.media.encoder.FrameSync;
import com.cydalin.filmorago.media.encoder.VideoSizeUtils;
import com.cydalin.filmorago.media.hardware.HardwareCodec;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class RenderWorker implements Runnable {
    private final String workerTag = "NLEworkThread";
    final RenderService service;
    private Thread workThread;
    private boolean isVideo = true;
    /**
     * True for live playback; false for export, where audio goes to the encoder and video drains
     * the encode session; changed through setRealtime.
     */
    boolean realtime = true;
    /**
     * isStarted treats any positive value as started, so every state but IDLE counts, DONE
     * included. run also writes unnamed codes marking where in a pass it is; the waiting methods
     * only test for IDLE, RUNNING and DONE.
     */
    private final int STATE_IDLE = 0x00000,
            STATE_RUNNING = 0x10000,
            STATE_STARTING = 0xFF001,
            STATE_DONE = 0xFF002;
    private int state = STATE_IDLE;
    private String threadLabel;

    /**
     * Export-mode audio staging, allocated in run on first use: inputBuffer holds any bytes the
     * encoder left over, carried into the next sample's round, and outputBuffer is scratch for
     * moving them; prepare clears both for the audio track.
     */
    ByteBuffer inputBuffer;
    ByteBuffer outputBuffer;
    /**
     * Probed in prepare; only the export path's wait for frame sync output reads it.
     */
    private boolean hwAvailable = false;

    RenderWorker(RenderService service, boolean video, String name) {
        this.service = service;
        isVideo = video;
        threadLabel = name;
    }

    /**
     * Set by stop; run answers by calling prepare, which clears it, and stop polls for that reset.
     * It also ends the idle and catch-up waits inside run.
     */
    boolean stopRequested = false;
    /**
     * Monitor for the idle waits in waitShort and waitBrief; the control methods notifyAll on it
     * so a parked thread rechecks the flags at once instead of after up to 500.
     */
    private final Object lock = new Object();
    int lastPercent = -1;
    long lastTimeMs = -1;
    int loopCount = 0;
    /**
     * Counts passes that land within 80 of the end but not within 40; after more than 5 the loop
     * ends, so a track stalled just short of the end still finishes.
     */
    int nearEndCount = 0;

    /**
     * A live thread is halted through haltThread, which raises the service's modeChanged, then for
     * up to 10 rounds is interrupted, notified and joined for up to 1000 ms. run only loops while
     * modeChanged is false, and nothing in this class sets it back to false.
     */
    public void restart() {
        loopCount = 0;
        nearEndCount = 0;
        publishState();

        if (workThread != null && workThread.isAlive()) {
            haltThread();
            for (int i = 0; i < 10; i++) {
                try {
                    workThread.interrupt();
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                    workThread.join(1000);
                    Thread.sleep(20);
                } catch (Exception e) {
                }
                if (workThread == null || !workThread.isAlive())
                    break;
            }
        }
        if (workThread == null || !workThread.isAlive()) {
            // Reset before start so isStarted reads false until the new thread's prepare sets
            // STARTING; if the old thread outlived all rounds, no new one is made and the lock is
            // only notified.
            state = STATE_IDLE;
            workThread = new Thread(this);
            workThread.setName(threadLabel);
            workThread.start();
        } else {
            try {
                synchronized (lock) {
                    lock.notifyAll();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cuts short a 500 or 30 wait in run so the thread re-evaluates isPlayable and the other flags
     * right away.
     */
    public void wakeUp() {
        loopCount = 0;
        nearEndCount = 0;
        publishState();
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Polls up to 100 completed sleeps of 20 ms, about 2 s, until run's prepare clears
     * stopRequested or the mode changes; after the cap it returns whether or not the thread has
     * answered.
     */
    public void stop() {
        loopCount = 0;
        nearEndCount = 0;
        stopRequested = true;
        publishState();
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
        }
        // an interrupted sleep does not count as a try
        for (int i = 0; i < 100; ) {
            if (!stopRequested || service.modeChanged)
                break;
            try {
                Thread.sleep(20);
                i++;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits up to 30 completed sleeps of 5 ms for the thread to show IDLE, RUNNING or DONE,
     * notifying the lock each time so a parked thread rechecks. It returns early once stop is
     * pending or the service's sessionId no longer equals sessionAtCall, so a call made for an
     * older session stops waiting when a new session starts.
     */
    public void waitForSeek(int sessionAtCall) {
        publishState();
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
        }
        for (int i = 0; i < 30; ) {
            if (service.modeChanged || state == STATE_IDLE || state == STATE_RUNNING || state == STATE_DONE)
                break;
            if (stopRequested || sessionAtCall != service.sessionId)
                return;
            try {
                try {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                }
                Thread.sleep(5);
                i++;
                if (sessionAtCall != service.sessionId)
                    return;
            } catch (InterruptedException e) {
            }
        }
    }

    public void setRealtime(boolean value) {
        realtime = value;
        loopCount = 0;
    }

    /**
     * Polls up to 20 rounds of a 50 ms sleep plus a 100 ms join until state is IDLE or DONE.
     * modeChanged is written again each round, so another thread clearing it during the wait does
     * not call off the halt.
     */
    public void haltThread() {
        service.modeChanged = true;
        for (int i = 0; i < 20; ) {
            if (state == STATE_IDLE || state == STATE_DONE)
                break;
            try {
                service.modeChanged = true;
                try {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                }
                Thread.sleep(50);
                if (workThread != null)
                    workThread.join(100);
                i++;
            } catch (InterruptedException e) {
            }
        }
    }

    public boolean isFinished() {
        return state == STATE_DONE;
    }

    public boolean isStarted() {
        return state > 0;
    }

    public void publishState() {
    }

    /**
     * Idle wait used while the service is not playable: returns after 500 ms or when a control
     * method notifies the lock.
     */
    public void waitShort() {
        synchronized (lock) {
            try {
                lock.wait(500);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shorter 30 ms wait used while the export session or its parts are not yet ready.
     */
    public void waitBrief() {
        synchronized (lock) {
            try {
                lock.wait(30);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs at thread start and each time run sees stopRequested: clears the stop flag and
     * counters, resets the service's repeatCount, probes hardware codec support and reloads the
     * duration. Only the audio track clears the staging buffers, as only it fills them.
     */
    private void prepare() {
        state = STATE_STARTING;
        publishState();
        hwAvailable = HardwareCodec.isSupported();
        stopRequested = false;
        loopCount = 0;
        nearEndCount = 0;
        service.repeatCount = 0;
        if (!isVideo) {
            if (inputBuffer != null)
                inputBuffer.clear();
            if (outputBuffer != null)
                outputBuffer.clear();
        }
        service.updateDuration();
    }

    /**
     * True only for the audio track in realtime while playingForward holds and no stop or mode
     * change is pending, which holds audio in run's idle loop so it writes no samples; video is
     * never held this way.
     */
    public boolean shouldSkipAudio() {
        return !isVideo && realtime && service.playingForward && !service.modeChanged && !stopRequested;
    }

    @Override
    public void run() {
        int sessionSnapshot;

        prepare();
        // One pass handles one video frame or one audio sample; the loop ends on interrupt,
        // modeChanged, a missing audio sample or reaching the end.
        while (!Thread.currentThread().isInterrupted() && !service.modeChanged) {

            int idleCount = 0;
            // State is published on the first idle round and then every 100 rounds, each round
            // being a wait of up to 500.
            while ((!service.isPlayable(realtime) && !service.modeChanged && !stopRequested) || shouldSkipAudio()) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                state = STATE_RUNNING;
                service.notifyFrame();
                waitShort();
                if (idleCount % 100 == 0) {
                    publishState();
                }
                idleCount++;
            }
            service.notifyFrame();

            // modeChanged, stopRequested and isPlayable are checked again after every step that
            // can block, because control threads change them at any time: a mode change ends the
            // thread, a stop resets it through prepare, and not playable restarts the pass.
            if (service.modeChanged) {
                state = 0x1C000;
                publishState();
                break;
            }
            if (stopRequested) {
                prepare();
                continue;
            }
            // Export waits in 30 ms steps until the session, its frame sync and, when sync is
            // enabled, both codecs exist; each gap publishes its own state code. A player that is
            // not exporting restarts the pass without waiting.
            if (!realtime) {
                EncodeSession encodeSession = service.getPlayerStatus();
                if (encodeSession == null || service.player == null) {
                    state = 0x15001;
                    publishState();
                    waitBrief();
                    continue;
                }
                FrameSync frameSync = encodeSession.getFrameSync();
                if (frameSync == null || service.player == null) {
                    state = 0x15002;
                    publishState();
                    waitBrief();
                    continue;
                }
                if (frameSync.isEnabled()) {
                    if (encodeSession.getAudioCodec() == null || encodeSession.getVideoCodec() == null) {
                        state = 0x10001;
                        publishState();
                        waitBrief();
                        continue;
                    }

                }
                if (!service.player.isExporting()) {
                    state = 0x10003;
                    publishState();
                    continue;
                }
                FrameSync frameSyc = encodeSession.getFrameSync();
                if (frameSyc == null) {
                    state = 0x10004;
                    publishState();
                    break;
                }
                boolean isOutputEmpty;
                // With a hardware codec, this track waits in 500 ms steps while its side of the
                // frame sync reports empty output, leaving on output, loss of playability, stop,
                // mode change or interrupt.
                if (hwAvailable) {
                    do {
                        isOutputEmpty = frameSyc.isOutputEmpty(isVideo);
                        if (!isOutputEmpty || !service.isPlayable(realtime))
                            break;
                        if (stopRequested || service.modeChanged) {
                            break;
                        }
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        state = 0x10005;
                        publishState();
                        waitShort();
                    } while (true);
                }
            } else {
                // repeatCount grows at the end of each video pass made while playingForward, so on
                // the next such pass video sets restarting, waits for the render and stops
                // playback once; restarting keeps this from running again until it is cleared.
                if (service.playingForward && !service.restarting && isVideo && service.repeatCount >= 1) {
                    state = 0x10006;
                    service.restarting = true;
                    publishState();
                    service.waitForRender();
                    service.stopPlayback(false);
                    continue;
                }
            }
            if (!service.isPlayable(realtime)) {
                state = 0x10007;
                publishState();
                continue;
            }
            if (service.modeChanged) {
                state = 0x1C000;
                publishState();
                break;
            }
            if (stopRequested) {
                prepare();
                continue;
            }

            // Applies in realtime when audio is on, video is off, neither setRenderReady(-1) nor
            // setPlayerReady(-1) returns true and playingForward is false. Video waits, up to 150
            // frame waits, when playback time leads seek time by more than 111, until the gap
            // reaches 0; audio waits when seek time leads by more than 161, until it is within
            // -21.
            if (realtime && service.audioEnabled && !service.videoEnabled && !service.setRenderReady(-1) && !service.setPlayerReady(-1) && !service.playingForward) {
                int waitIter;
                if (isVideo) {
                    if (service.getPlaybackTime() - service.getSeekTime() > 111L)
                        for (waitIter = 0; service.isPlayable(realtime) && service.getPlaybackTime() - service.getSeekTime() > 0L && waitIter < 150 && !service.setRenderReady(-1) && !service.setPlayerReady(-1) && !stopRequested && !service.modeChanged && !service.playingForward && !Thread.currentThread().isInterrupted(); ++waitIter) {
                            state = 0x1A008;
                            publishState();
                            service.waitForFrame();
                        }
                } else if (service.getSeekTime() - service.getPlaybackTime() > 161L)
                    for (waitIter = 0; service.isPlayable(realtime) && service.getSeekTime() - service.getPlaybackTime() > -21L && waitIter < 150 && !service.setRenderReady(-1) && !service.setPlayerReady(-1) && !stopRequested && !service.modeChanged && !service.playingForward && !Thread.currentThread().isInterrupted(); ++waitIter) {
                        state = 0x1A009;
                        publishState();
                        service.waitForFrame();
                    }
            }
            if (!service.isPlayable(realtime)) {
                state = 0x10007;
                publishState();
                continue;
            }
            if (service.modeChanged) {
                state = 0x1C000;
                publishState();
                break;
            }
            if (stopRequested) {
                prepare();
                continue;
            }
            // The native call advances one frame; its result times 1000 becomes the service's
            // playback time, which the audio track and the progress and end checks below read.
            if (isVideo) {
                long playbackTimeUs = (long) (NativeInterface.forward(0) * 1000.0);
                service.setPlaybackTime(playbackTimeUs);
                long seekTimeUs;
                long audioLead;
                // With both tracks on, video is corrected when the controller finds it out of sync
                // by more than 161. If audio leads by over 161, video stalls in 7 ms sleeps, up to
                // 150, until the lead is 80 or less or the elapsed counter reaches half the first
                // lead: a lead of 400 allows elapsed values below 200, so 29 sleeps (29*7 = 203).
                audioSync:
                if (realtime && service.audioEnabled && service.videoEnabled && playbackTimeUs > 161 && service.playbackController != null && service.playbackController.isActive() && !service.playbackController.isInSync(playbackTimeUs, 161)) {
                    service.playbackController.setVideoLeading(true);
                    service.playbackController.setVideoAdjusting(true);
                    audioLead = service.playbackController.getAudioLead(playbackTimeUs);
                    if (audioLead > 161) {
                        seekTimeUs = 0;
                        int waitIter;
                        long stepUs;
                        for (waitIter = 0; service.playbackController != null && service.playbackController.isActive() && waitIter < 150 && !stopRequested && !service.modeChanged && !service.playingForward && seekTimeUs < audioLead / 2 && !Thread.currentThread().isInterrupted() && service.playbackController.getAudioLead(playbackTimeUs) > 80; ++waitIter) {
                            stepUs = 7L;
                            try {
                                Thread.sleep(stepUs);
                                seekTimeUs = (long) ((waitIter + 1) * stepUs);
                            } catch (InterruptedException ex) {
                            }
                            ;
                        }
                    } else if (audioLead < -161) {
                        // Audio trails by more than 161: video advances more frames, up to 8,
                        // until the lead falls below the first reading, then the controller is
                        // moved by part of the remaining gap.
                        long newLead = service.playbackController.getAudioLead(playbackTimeUs);
                        int k = 0;
                        // keep reading until the lead drops below the first measurement
                        do {
                            // Leaving through any of these guards exits the whole labeled block,
                            // so no adjustBy happens on that pass.
                            if (k >= 8 || newLead >= 0L || service.playbackController == null || !service.playbackController.isActive() || stopRequested || service.modeChanged || service.playingForward || Thread.currentThread().isInterrupted())
                                break audioSync;
                            ++k;
                            // Both times are read under timeLock so they stay paired; when both
                            // trail by more than 161, the controller resets to the earlier one.
                            synchronized (service.timeLock) {
                                if (service.playbackController.getAudioLead(service.playbackTimeMs) < -161L && service.playbackController.getAudioLead(service.seekTimeMs) < -161L)
                                    service.playbackController.resetTo(Math.min(service.playbackTimeMs, service.seekTimeMs));
                            }
                            long nowMs = (long) (NativeInterface.forward(0) * 1000.0);
                            service.setPlaybackTime(nowMs);
                            newLead = service.playbackController.getAudioLead(nowMs);
                        } while (newLead >= audioLead);
                        // 90% of the gap past 322, 30% otherwise: a final lead of -400 adjusts by
                        // 360, -200 by 60.
                        if (newLead < -322) {
                            service.playbackController.adjustBy((long) ((float) (-newLead) * 0.9f));
                        } else {
                            service.playbackController.adjustBy((long) ((float) (-newLead) * 0.3f));
                        }
                    }
                }
                state = 0x100A1;
                publishState();
                // On the first frame after start, waits up to 100 sleeps of 10 ms for the player
                // to report video started, then sets the flags so this wait happens once.
                if (service.startsWithVideo && service.player != null) {
                    int waitIter = 0;
                    while (service.isPlayable(realtime) && waitIter < 100 && service.player != null && !service.player.isVideoStarted()) {
                        try {
                            long stepUs = 10L;
                            Thread.sleep(stepUs);
                        } catch (InterruptedException ex) {
                        }
                        waitIter++;
                    }
                    service.startsWithVideo = false;
                    service.player.setVideoStarted(true);
                }
                // Export drains the encoder before the render wait, and again after it when
                // waitForRender returns false.
                if (!realtime) {
                    EncodeSession es = service.getPlayerStatus();
                    if (es != null) {
                        es.drainEncoder();
                    }

                    if (!service.waitForRender() && es != null) {
                        es.drainEncoder();
                    }
                } else {
                    service.waitForRender();
                }
                state = 0x100A2;
                publishState();
            } else {
                state = 0x100B0;
                publishState();
                // getSample fills audioInfo in place; a sample with no chunk ends this track's
                // loop and leads to the finish steps.
                MediaInfoUpdate audioInfo = new MediaInfoUpdate();
                NativeInterface.getSample(1, audioInfo);
                if (audioInfo == null || audioInfo.chunk == null) {
                    state = 0x100B1;
                    publishState();
                    break;
                }

                state = 0x100B2;
                publishState();
                service.setSeekTime(audioInfo.currentTimeUs / 1000L);
                if (realtime) {
                    state = 0x100B3;
                    this.publishState();
                    // While playing forward nothing is written to the audio player on this pass.
                    if (service.playingForward) {
                        state = 0x100B4;
                        this.publishState();
                    } else {
                        state = 0x100B5;
                        this.publishState();
                        // Mirror of the video correction with audio as the corrected side: when
                        // ahead it stalls in 5 ms steps; when behind it pulls up to 8 further
                        // samples and adjusts once one's lead drops below the first reading, by
                        // 90% of the gap past 322 or 40% otherwise (a lead of -500 adjusts by 450,
                        // -250 by 100). With no such sample, no adjustment is made.
                        if (realtime && service.audioEnabled && service.videoEnabled && service.seekTimeMs > 161 && service.playbackController != null && service.playbackController.isActive() && !service.playbackController.isInSync(service.seekTimeMs, 161)) {
                            service.playbackController.setVideoLeading(false);
                            service.playbackController.setVideoAdjusting(false);
                            long audioLead = service.playbackController.getAudioLead(service.seekTimeMs);
                            if (audioLead > 161) {
                                long seekTimeUs = 0;
                                int waitIter;
                                long stepUs;
                                for (waitIter = 0; service.playbackController != null && service.playbackController.isActive() && waitIter < 150 && !stopRequested && !service.modeChanged && !service.playingForward && seekTimeUs < audioLead / 2 && !Thread.currentThread().isInterrupted() && service.playbackController.getAudioLead(service.seekTimeMs) > 80; ++waitIter) {
                                    stepUs = 5L;
                                    try {
                                        Thread.sleep(stepUs);
                                        seekTimeUs = (long) ((waitIter + 1) * stepUs);
                                    } catch (InterruptedException ex) {
                                    }
                                }
                            } else if (audioLead < -161) {
                                long newLead = service.playbackController.getAudioLead(service.seekTimeMs);
                                for (int k = 0; k < 8 && newLead < 0L && service.playbackController != null && service.playbackController.isActive() && !stopRequested && !service.modeChanged && !service.playingForward && !Thread.currentThread().isInterrupted(); ++k) {
                                    synchronized (service.timeLock) {
                                        if (service.playbackController.getAudioLead(service.playbackTimeMs) < -161L && service.playbackController.getAudioLead(service.seekTimeMs) < -161L)
                                            service.playbackController.resetTo(Math.min(service.playbackTimeMs, service.seekTimeMs));
                                    }

                                    NativeInterface.getSample(1, audioInfo);
                                    if (audioInfo != null && audioInfo.channelCount > 0 && audioInfo.chunkSize > 0 && audioInfo.chunk != null) {
                                        long sampleTimeMs = audioInfo.currentTimeUs / 1000L;
                                        service.setSeekTime(sampleTimeMs);
                                        newLead = service.playbackController.getAudioLead(sampleTimeMs);
                                        if (newLead < audioLead) {
                                            if (newLead < -322) {
                                                service.playbackController.adjustBy((long) ((float) (-newLead) * 0.9f));
                                                break;
                                            } else {
                                                service.playbackController.adjustBy((long) ((float) (-newLead) * 0.4f));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Writes the most recently fetched sample, which after the catch-up loop
                        // may be a later one than the first; a missing or empty chunk is skipped.
                        if (service.audioPlayer != null && audioInfo != null && audioInfo.chunkSize > 0 && audioInfo.chunk != null)
                            service.audioPlayer.write(audioInfo.chunk, audioInfo.chunkSize);
                    }
                } else {
                    state = 0x100B6;
                    this.publishState();
                    EncodeSession es2 = service.getPlayerStatus();
                    if (es2 != null && service.player != null && es2.getAudioCodec() != null) {
                        // Both buffers are 35280 bytes, direct and in native byte order, made once
                        // and reused for every sample.
                        if (inputBuffer == null) {
                            inputBuffer = ByteBuffer.allocateDirect(35280);
                            inputBuffer.order(ByteOrder.nativeOrder());
                            inputBuffer.position(0);
                        }
                        if (outputBuffer == null) {
                            outputBuffer = ByteBuffer.allocateDirect(35280);
                            outputBuffer.order(ByteOrder.nativeOrder());
                            outputBuffer.position(0);
                        }
                        outputBuffer.clear();
                        int leftOver = 0;
                        // Carry-over: bytes the last encode left in inputBuffer (its position to
                        // limit, set below) are copied to outputBuffer; if more than 17640, only
                        // the last 17640 are kept, so 20000 left over drops the first 2360 through
                        // flip, position and compact.
                        if (inputBuffer.position() > 0) {
                            leftOver = inputBuffer.limit() - inputBuffer.position();
                            outputBuffer.put(inputBuffer);
                        }
                        inputBuffer.clear();
                        if (leftOver > 17640) {
                            outputBuffer.flip();
                            outputBuffer.position(outputBuffer.limit() - 17640);
                            outputBuffer.compact();
                            leftOver = 17640;
                        }
                        // The kept bytes return to the front of the cleared inputBuffer, followed
                        // by the new chunk; carry plus chunk must fit in 35280 or put throws
                        // BufferOverflowException.
                        if (leftOver > 0) {
                            outputBuffer.flip();
                            inputBuffer.put(outputBuffer);
                        }
                        inputBuffer.put(audioInfo.chunk);
                        MediaCodec.BufferInfo codecBufferInfo = new MediaCodec.BufferInfo();
                        // Moves the time back by the carry's length at 50000 per 8820 bytes: 17640
                        // carried bytes shift it by 100000, 4410 by 25000. A result of zero or
                        // below falls back to the sample's own time; the size counts bytes, carry
                        // plus chunk.
                        long presentationTime = audioInfo.currentTimeUs - 50000L * leftOver / 8820;
                        int totalSamples = leftOver + audioInfo.chunkSize;
                        if (presentationTime <= 0) {
                            presentationTime = audioInfo.currentTimeUs;
                        }
                        codecBufferInfo.set(0, totalSamples, presentationTime, 0);
                        int remaining = -1;
                        int retry = 0;
                        es2.setAudioRetry(false);
                        // Up to 3 encode attempts while playable, 15 ms apart, flagging the
                        // session for retry after each failure.
                        while (service.isPlayable(realtime) && remaining < 0 && retry < 3) {
                            remaining = EncoderUtils.encodeAudio(false, es2.getAudioCodec(), inputBuffer, codecBufferInfo, false);
                            if (remaining < 0) {
                                es2.setAudioRetry(true);
                                try {
                                    Thread.sleep(15L);
                                } catch (InterruptedException ex) {
                                }
                            }
                            retry++;
                        }
                        // A positive result is treated as the number of trailing bytes not
                        // consumed; the range size-remaining to size becomes next round's carry.
                        // If every attempt failed, the audio codec is flushed and any error from
                        // the flush is ignored.
                        if (remaining > 0) {
                            inputBuffer.position(codecBufferInfo.size - remaining);
                            inputBuffer.limit(codecBufferInfo.size);
                        } else if (remaining < 0) {
                            try {
                                es2.getAudioCodec().flush();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
            if (!service.isPlayable(realtime)) {
                state = 0x10007;
                publishState();
                continue;
            }
            if (service.modeChanged) {
                state = 0x1C000;
                publishState();
                break;
            }
            if (stopRequested) {
                prepare();
                continue;
            }
            // Without a positive duration no end can be computed, so the pass restarts after one
            // reload.
            if (service.streamDuration <= 0.0) {
                service.updateDuration();
            }
            if (service.streamDuration <= 0.0) {
                continue;
            }
            long endTimeUs;
            // In realtime with one clip shown, the end is the selected clip's start plus duration
            // times 1000, less 40: start 2.0 and duration 3.0 give 4960. Otherwise it is the whole
            // stream's duration times 1000. A value of 100 or less triggers one reload first.
            if (realtime && !service.isShowAllClip()) {
                endTimeUs = (long) ((service.clipStartTime + service.clipDuration) * 1000.0);
                if (endTimeUs <= 100) {
                    service.updateDuration();
                    service.selectClip(service.clipIndex);
                    endTimeUs = (long) ((service.clipStartTime + service.clipDuration) * 1000.0);
                }
                endTimeUs -= 40;
            } else {
                endTimeUs = (long) (service.getStreamDuration() * 1000.0);
                if (endTimeUs <= 100) {
                    service.updateDuration();
                    endTimeUs = (long) (service.getStreamDuration() * 1000.0);
                }
            }
            if (endTimeUs <= 0) {
                continue;
            }
            long currentTimeUs;
            // Video measures itself by playback time, audio by the seek time taken from its last
            // sample.
            if (isVideo) {
                currentTimeUs = service.getPlaybackTime();
            } else {
                currentTimeUs = service.getSeekTime();
            }
            {
                long currentTimeMs;
                int progressPercent;
                if (isVideo) {
                    currentTimeMs = currentTimeUs;
                    // 2480 of an end of 4960 gives 50; message 16385 is posted only when the
                    // percent changes or the time moved more than 1000 since the last post.
                    progressPercent = (int) (100 * currentTimeMs / endTimeUs);
                    if (progressPercent != lastPercent || Math.abs(lastTimeMs - currentTimeUs) > 1000) {
                        lastPercent = progressPercent;
                        lastTimeMs = currentTimeUs;
                        service.postDelayedMessage(16385, 0);
                    }
                }
            }
            // Export progress from both tracks, the first argument telling which: with a duration
            // of 60.0, a time of 30000 gives 30000/600 = 50.
            if (!realtime) {
                int seekPercent = (int) (currentTimeUs / (service.streamDuration * 10.0));
                service.onProgress(!isVideo, seekPercent);
            }
            if (isVideo && service.playingForward) {
                service.repeatCount++;
            }
            // Within 40 of the end stops at once; within 80 counts toward nearEndCount. With an
            // end of 4960, a time of 4920 or more stops, 4900 only counts.
            if (currentTimeUs >= endTimeUs - 40) {
                state = 0x20011;
                publishState();
                break;
            }
            if (currentTimeUs >= endTimeUs - 80) {
                nearEndCount++;
                if (nearEndCount > 5) {
                    state = 0x20012;
                    publishState();
                    nearEndCount = 0;
                    break;
                }
            }


            loopCount++;
        }
        service.notifyFrame();
        // Taken before the barrier and logo steps, which can take long, so the finish is reported
        // for the session the track ended in.
        sessionSnapshot = service.sessionId;
        boolean hasPlayer = service.player != null && service.player.isExporting();
        boolean isPremium = WSApplication.getInstance().isPremium();
        // Export without premium: the first track to arrive raises exportCount from 0 to 1 and
        // waits on the service lock in 1 s steps, which releases the lock, until the second track
        // raises it to 2 and notifies or playback stops; the second also recycles all native
        // clips. Only then do both go on to append the logo.
        if (hasPlayer && !service.modeChanged && !isPremium) {
            synchronized (service.lock) {
                long waitStart = System.currentTimeMillis();
                if (service.exportCount == 0) {
                    for (service.exportCount = service.exportCount + 1; service.exportCount < 2 && service.isPlayable(realtime); ) {
                        try {
                            service.lock.wait(1000L);
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    try {
                        service.exportCount = service.exportCount + 1;
                        service.lock.notifyAll();
                        NativeInterface.recycleAllClip();
                    } catch (Exception ex) {
                    }
                }
                long waitEnd = System.currentTimeMillis();
                AppLog.info(workerTag, " EncoderBufferByMediaCodec.AddLogoVideo " + isVideo + ",waitDone=" + (waitEnd - waitStart) + ",mNLEExportDoneTrackCount=" + service.exportCount);
            }
            // Square frames take logo_anim_720.mp4, other shapes logo_anim_720p.mp4, both from
            // Resources/SimpleVideo under the app's files directory; nothing is appended if the
            // size, session, frame sync or file is missing.
            int streamInfo = service.player.getStreamInfo();
            int width = VideoSizeUtils.getWidth(streamInfo);
            int height = VideoSizeUtils.getHeight(streamInfo);
            EncodeSession encodeSession = service.getPlayerStatus();
            if (encodeSession != null && encodeSession.getFrameSync() != null && width > 0 && height > 0) {
                String resourcePath = service.getFilesDir().getAbsolutePath() + File.separator + "Resources" + File.separator + "SimpleVideo" + File.separator;
                String videoPath;
                if (width == height) {
                    videoPath = resourcePath + "logo_anim_720.mp4";
                } else {
                    videoPath = resourcePath + "logo_anim_720p.mp4";
                }
                File logoFile = new File(videoPath);
                if (logoFile != null && logoFile.exists()) {
                    // Starts the logo 0.08 past the stream's duration, scaled by 1000000: a
                    // duration of 60.0 gives 60080000.
                    long endTimeUs = (long) ((service.getStreamDuration() + 0.08) * 1000000.0);
                    // Lets addLogoVideo stop once playback is no longer possible, the mode changes
                    // or a stop is requested.
                    EncodeCallback stopAdapter = new EncodeCallback() {

                        @Override
                        public boolean shouldContinue(MediaCodec.BufferInfo info) {
                            return service.isPlayable(realtime) && !service.modeChanged && !stopRequested;
                        }
                    };
                    EncoderUtils.addLogoVideo(isVideo, videoPath, encodeSession, endTimeUs, stopAdapter);
                }
            }
        }

        // Each track sets its own ready flag, video the player flag and audio the render flag;
        // video also sets restarting, which keeps the forward-restart step in run from firing.
        if (isVideo) {
            service.setPlayerReady(1);
            service.restarting = true;
        } else {
            service.setRenderReady(1);
        }
        // A track that sees both flags set reports the finish with its session snapshot, unless
        // the mode changed.
        if (service.setRenderReady(-1) && service.setPlayerReady(-1) && !service.modeChanged) {
            service.onPlayerFinished(sessionSnapshot);
        }
        state = STATE_DONE;
        publishState();
        // Outside export, once both are ready, messages 16387 and 24594 are posted with delays of
        // 100 and 300, the second only if the mode still has not changed.
        if (service.setRenderReady(-1) && service.setPlayerReady(-1) && !service.modeChanged && !hasPlayer) {
            service.postDelayedMessage(16387, 100);
            if (!service.modeChanged) {
                service.postDelayedMessage(24594, 300);
            }
        }
    }
}

/*
 * Exercises the rendering service and the engine's NativeInterface under Robolectric. Two picked
 * media become a project, and playback runs in real time until the track passes one second. Seeks
 * and clip edits are then checked against the engine's times, and the saved project is reopened
 * with roundProject. The service talks to a MainActivity whose handler is replaced so every posted
 * message code is recorded. Step order matters, because each check reads the engine state left by
 * the one before.
 */
package com.dortera.starvideo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.filmorago.panel.PanelHelper;
import com.cydalin.filmorago.share.MediaData;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.file.TimelineFileChecker;
import com.dortera.starvideo.screens.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine service over the engine stand-in: a project from picked media, played, edited, saved and opened. */
@RunWith(RobolectricTestRunner.class)
public class RenderServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a picked item as the album screens hand it over, with only its type and path set.
     */
    private static MediaData media(String type, File file) {
        MediaData data = new MediaData();
        data.setType(type);
        data.setPath(file.getPath());
        return data;
    }

    @Test
    public void buildsPlaysSeeksEditsSavesAndReopensAProject() throws Exception {
        File video = tmp.newFile("walk.mp4");
        File image = tmp.newFile("sky.jpg");
        // Robolectric's retriever returns no duration unless one is registered; 2000 ms gives the
        // video a two-second length.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        String project = tmp.newFolder("project1").getPath();

        ServiceController<RenderService> controller = Robolectric.buildService(RenderService.class).create();
        RenderService service = controller.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.setProjectPath(project);
        final List<Integer> posted = new CopyOnWriteArrayList<>();
        // Recording each message code instead of acting on it lets later steps check which
        // messages the service posted; returning true marks each one handled.
        activity.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                posted.add(msg.what);
                return true;
            }
        });
        service.setActivity(activity);

        ArrayList<MediaData> medias = new ArrayList<>();
        medias.add(media("video", video));
        medias.add(media("image", image));
        assertTrue(service.loadMediaList(medias));
        assertEquals(2, service.getVideoClipCount());
        // 5.0 seconds: the 2-second video plus 3 seconds for the image, as the removal below
        // confirms by leaving 2.0.
        assertEquals(5.0, service.getStreamDuration(), 0.001);
        assertTrue(new TimelineFileChecker().isValidProject(project + File.separator + PanelHelper.outputPath));

        // The workers play in real time and post progress (16385) to the activity.
        service.startPlayback(false);
        // Polls for up to ten seconds, idling the main looper each round so posted progress
        // reaches the recording callback; sleeping alone would leave it queued.
        long deadline = System.currentTimeMillis() + 10000;
        while (NativeInterface.getCurrentTrackTime(0) < 1.0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        service.pausePlayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeInterface.getCurrentTrackTime(0) >= 1.0);
        assertTrue(posted.contains(16385));

        // 4.0 falls in the second clip, index 1, because the video covers 0 to 2 and the image 2
        // to 5.
        assertEquals(4.0, service.seekByMode(4.0, 0), 0.001);
        assertEquals(1, NativeInterface.getCurrentVideoClipIndex());
        assertEquals(2.5, service.seekByTrack(2.5, 1), 0.001);

        // Dragging the first clip to the end, as the bottom bar does it.
        service.swapClips(0, 1);
        // The service and the engine are each told of the swap; afterwards the video is clip 1 and
        // starts at 3.0, right after the 3-second image.
        NativeInterface.swapClipPosition(0, 1);
        NativeClip moved = service.getVideoClip(1);
        assertEquals(video.getPath(), moved.getMediaPath());
        assertEquals(3.0, NativeInterface.getClipStartTime(moved.getVideoClipId(), true), 0.001);

        // Saves the swapped two-clip order before the removal, so the reopen below restores image
        // then video rather than the one-clip state.
        assertTrue(PanelHelper.updateProject(project, false));
        service.removeVideoClip(0);
        assertEquals(1, service.getVideoClipCount());
        assertEquals(2.0, service.getStreamDuration(), 0.001);

        // Reopens the project saved above; idling lets its posted work run before the counts and
        // durations are read.
        service.roundProject(null, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, service.getVideoClipCount());
        assertEquals(image.getPath(), service.getVideoClip(0).getMediaPath());
        assertEquals(video.getPath(), service.getVideoClip(1).getMediaPath());
        assertEquals(5.0, service.getStreamDuration(), 0.001);
        // A message with this code must have been posted by the end of the reopen.
        assertTrue(posted.contains(24601));
        // Destroying the controller runs the service's onDestroy after the test.
        controller.destroy();
    }
}

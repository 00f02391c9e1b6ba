/*
 * Drives the camera recording flow through its screens under Robolectric with a fake microphone
 * installed through ShadowAudioRecord. The recorder activity returns per-frame "flags", the frame
 * picker clears the dropped ones, and the preview builds bg_video.mp4 and the AAC sound from the
 * kept frames before starting MainEditorActivity. The other tests check the PCM file the recorder
 * writes while short reads, pauses and resumes happen, and that the frame screens finish when no
 * recording is cached.
 */
package com.prirara.finger.gp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.TestEnv;
import com.prirara.finger.gp.audio.AudioPaths;
import com.prirara.finger.gp.audio.AudioRecorder;
import com.prirara.finger.gp.camera.CacheFiles;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.yuv.YUVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** A camera recording: frames dropped in the frame picker, the kept ones become the editor's video. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void droppedFramesAreLeftOutOfTheVideoThatOpensInTheEditor() throws Exception {
        // three frames recorded with the camera's sound, frame i filled with the value i + 1; the
        // microphone gives silence as fast as a device's does (16-bit mono at 44100 Hz)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as real audio would take to arrive: 16-bit mono at 44100 Hz
                    // is 88200 bytes a second, so a read of 8820 bytes blocks 100 ms.
                    Thread.sleep(size * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    // An interrupted read reports no bytes at all.
                    return 0;
                }
                return size;
            }
        });
        CameraRecorderActivity recorder = Robolectric.buildActivity(CameraRecorderActivity.class,
                new Intent(app, CameraRecorderActivity.class).putExtra("from", 0)).setup().get();
        recorder.findViewById(R.id.camera_recorder_record).performClick();
        // Frames are only fed once the PCM file has bytes, so the recorder is known to be running
        // when they arrive.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(AudioPaths.getPcmPath(app)).length() > 0;
            }
        });
        for (int i = 0; i < 3; i++) {
            byte[] frame = new byte[YUVUtils.FRAME_SIZE];
            // Filling frame i with i + 1 lets the video check below tell which frames were kept by
            // their first byte.
            Arrays.fill(frame, (byte) (i + 1));
            recorder.onFrame(frame, null, 0);
        }
        recorder.findViewById(R.id.camera_recorder_record).performClick();
        // The second click stops recording, and the started activity carries one flag per recorded
        // frame.
        boolean[] recorded = shadowOf(recorder).getNextStartedActivity().getBooleanArrayExtra("flags");

        CameraDeleteFrameActivity picker = Robolectric.buildActivity(CameraDeleteFrameActivity.class,
                new Intent(app, CameraDeleteFrameActivity.class).putExtra("flags", recorded)).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // Clicking the grid cell at position 1 drops the second of the three frames.
        grid.getAdapter().getView(1, null, grid).performClick();
        CreateTestKit.clickToolbarOption(picker);
        boolean[] kept = shadowOf(picker).getResultIntent().getBooleanArrayExtra("flags");
        assertArrayEquals(new boolean[]{true, false, true}, kept);

        final CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(app, CameraPreviewActivity.class).putExtra("flags", kept).putExtra("from", 0))
                .setup().get();
        CreateTestKit.clickToolbarOption(preview);
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The editor is started from background work, so the test polls until a started
                // activity is visible.
                return shadowOf(preview).peekNextStartedActivity() != null;
            }
        });
        Intent editorIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), editorIntent.getComponent().getClassName());

        RandomAccessFile video = new RandomAccessFile(new File(EditorResourceManager.SHARED_DATA_DIR, "bg_video.mp4"), "r");
        // Two kept frames give a video of exactly two frame sizes.
        assertEquals(2L * YUVUtils.FRAME_SIZE, video.length());
        assertEquals(1, video.read());
        video.seek(YUVUtils.FRAME_SIZE);
        // The byte at offset FRAME_SIZE is 3, so the second stored frame is the third recorded one
        // and the frame filled with 2 was left out.
        assertEquals(3, video.read());
        video.close();
        // The expression evaluates left to right as 88200 / 25 = 3528, then times 2 = 7056 bytes.
        assertEquals(2 * 44100 / 25 * 2, new File(AudioPaths.getAacPath(app)).length());
        // the recording's files are gone once the video is made
        assertEquals(false, new File(CacheFiles.getVideoDataPath(app)).exists());

        MainEditorActivity editor = Robolectric.buildActivity(MainEditorActivity.class, editorIntent).setup().get();
        // The editor opened from the camera hides its picture background.
        assertEquals(View.GONE, editor.findViewById(R.id.editor_background).getVisibility());
    }

    /** A microphone that brings at most 100 bytes of the value 5 a millisecond, fewer than a read asks for. */
    private static void shortReadingMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Returns at most 100 bytes and fills only those, so any byte written past a short
                // read would not be 5.
                int n = Math.min(size, 100);
                Arrays.fill(data, offset, offset + n, (byte) 5);
                return n;
            }
        });
    }

    private long pcmLength() {
        return new File(AudioPaths.getPcmPath(app)).length();
    }

    /** The sound file holds only the bytes each read brought, however few. */
    @Test
    public void theSoundFileHoldsOnlyWhatTheMicrophoneGave() throws Exception {
        shortReadingMicrophone();
        CameraRecorderActivity recorder = Robolectric.buildActivity(CameraRecorderActivity.class,
                new Intent(app, CameraRecorderActivity.class).putExtra("from", 0)).setup().get();
        recorder.findViewById(R.id.camera_recorder_record).performClick();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for at least 1000 bytes means at least ten reads, since each read brings
                // 100 bytes or fewer.
                return pcmLength() >= 1000;
            }
        });
        recorder.findViewById(R.id.camera_recorder_record).performClick();
        byte[] pcm = Files.readAllBytes(new File(AudioPaths.getPcmPath(app)).toPath());
        for (byte b : pcm) {
            // Any byte other than 5 would mean the file took in buffer space the read did not
            // fill.
            assertEquals(5, b);
        }
    }

    /** Nothing is recorded while paused; resuming records again. */
    @Test
    public void aPausedRecorderAddsNothingUntilItResumes() throws Exception {
        shortReadingMicrophone();
        // The recorder is used directly here, so nothing else creates its cache folder before it
        // writes there.
        new File(AudioPaths.getCacheDirectory(app)).mkdirs();
        AudioRecorder recorder = new AudioRecorder(AudioPaths.getAacPath(app));
        recorder.start();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pcmLength() > 0;
            }
        });
        recorder.pause();
        // The 50 ms pause lets a read that was already under way finish before the length is
        // taken.
        Thread.sleep(50);
        final long paused = pcmLength();
        Thread.sleep(200);
        // Over the next 200 ms the file must not grow while paused.
        assertEquals(paused, pcmLength());
        recorder.resume();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pcmLength() > paused;
            }
        });
        // After finish, the file must still be longer than it was at the pause.
        recorder.finish();
        assertTrue(pcmLength() > paused);
    }

    /** With no recording cached, the frame screens close instead of crashing. */
    @Test
    public void frameScreensCloseWithoutARecording() {
        // Removing the cached video data means neither screen has a recording to show.
        new File(CacheFiles.getVideoDataPath(app)).delete();
        for (Class<? extends Activity> screen : Arrays.asList(CameraDeleteFrameActivity.class, CameraAdvanceActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("flags", new boolean[]{true, true})).setup().pause().get();
            assertTrue(activity.isFinishing());
        }
    }
}

/*
 * Tests the recorder screen reached from home, with permissions granted, media set up and async
 * tasks run inline so list loads finish during the click. One test records, stops, checks the file
 * and the list, then starts a second recording and leaves with back, confirming the dialog that
 * discards it. Another checks that tearing the screen down mid-recording abandons audio focus with
 * the same listener that requested it. The last checks that refused focus starts no service and
 * lets back leave without asking.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.RecordingService;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecoderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioRecoderActivity recorder;

    @Before
    public void openRecorderFromHome() {
        AppHost.grantPermissions();
        HostMedia.install();
        // Runnable::run makes every AsyncTask run on the calling thread as soon as it is executed,
        // so the list is filled by the time a click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        recorder = AppSettingsActivityTest.open(home, R.id.recorder_entry, AudioRecoderActivity.class);
        ShadowLooper.idleMainLooper();
        // Forgets services started while opening the screen, so getNextStartedService later sees
        // only what the test started.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void recordingLandsInTheFolderAndTheListAndDiscardingDeletesIt() {
        recorder.findViewById(R.id.btnRecord).performClick();
        // Three seconds of looper time let the recording run so the file has content before the
        // second tap stops it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        recorder.findViewById(R.id.btnRecord).performClick();
        ShadowLooper.idleMainLooper();
        // The abandoned listener must be the requested one; abandoning with another listener would
        // not release the focus.
        assertEquals(audio().getLastAudioFocusRequest().listener, audio().getLastAbandonedAudioFocusListener());
        // mFilePath is static and holds the path of the latest recording. It is read now, before
        // the next recording replaces it.
        File recorded = new File(RecordingService.mFilePath);
        assertEquals(new File(AudioMp3EditorApplication.AUDIO_RECORDER), recorded.getParentFile());
        assertTrue(recorded.length() > 0);
        RecyclerView list = recorder.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());

        recorder.findViewById(R.id.btnRecord).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Read after the third tap, this path names the recording in progress, which back then
        // discards.
        File discarded = new File(RecordingService.mFilePath);
        recorder.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(discarded.exists());
        // The finished first recording must survive the discard.
        assertTrue(recorded.exists());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void closingTheScreenWhileRecordingGivesUpAudioFocus() {
        ActivityController<AudioRecoderActivity> screen = Robolectric.buildActivity(AudioRecoderActivity.class).setup();
        screen.get().findViewById(R.id.btnRecord).performClick();
        // Back during a recording asks for confirmation before the screen is torn down.
        screen.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Drives the rest of the lifecycle by hand, so the focus release is checked on the destroy
        // path.
        screen.pause().stop().destroy();
        assertEquals(audio().getLastAudioFocusRequest().listener, audio().getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aTapRefusedAudioFocusRecordsNothingAndBackLeaves() {
        audio().setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        recorder.findViewById(R.id.btnRecord).performClick();
        // With focus refused, the tap must start no RecordingService.
        assertNull(shadowOf(app).getNextStartedService());
        recorder.onBackPressed();
        // Nothing is recording, so back finishes without a dialog. A null here also shows no
        // dialog appeared earlier in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(recorder.isFinishing());
    }

    private ShadowAudioManager audio() {
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
    }
}

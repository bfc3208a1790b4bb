/*
 * Runs the splitter, omitter and volume tools on audio files made by HostMedia, lets the host's
 * ffmpeg do the work, and checks results by probing the output files. open reaches a tool the way
 * a user does: home entry, then the search screen picking the song, then the result handed back to
 * home, then the tool screen home starts. save names the output, follows the started
 * FfmpegActivity until it finishes and returns the preview intent. Encoding runs on real threads,
 * so idleUntil mixes looper idling with real sleeps. Failure paths, save-dialog checks, teardown
 * and a network check are covered too.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostMedia;
import com.bravivio.mp3alleditor.models.FfmpegModel;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* The splitter, omitter and volume jobs, opened from the home screen, on real 4 s tones run by the host's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {

    /**
     * A per-test folder holds the source audio, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Song song;
    /**
     * Holds the controller of the tool most recently opened, so a test can drive its lifecycle
     * after open returns.
     */
    private ActivityController<? extends Activity> tool;

    @Before
    public void setUp() throws Exception {
        AppHost.grantPermissions();
        HostMedia.install();
        // The default 4 s source. Tests needing another length or format add their own song and
        // replace this field before calling open.
        song = HostMedia.addSong(music.getRoot(), "tone.wav", 4, "Tone", "Artist", "Album", null);
    }

    @Test
    public void splitterWritesTwoPartsSplitWhereTheBarSays() throws Exception {
        // A 5 s source makes the bar start at its middle: 5000 ms / 2 = 2500 ms, shown as
        // 00:00:02:500.
        song = HostMedia.addSong(music.getRoot(), "five.wav", 5, "Tone", "Artist", "Album", null);
        Activity activity = open(R.id.splitter_entry, AudioSplitterActivity.class);
        long split = ((SeekBar) activity.findViewById(R.id.SplitProgressSeekbar)).getProgress();
        assertEquals(2500, split);
        assertEquals("00:00:02:500", ((TextView) activity.findViewById(R.id.SplitDurationTextview)).getText().toString());

        activity.findViewById(R.id.SplitAudionowTextView).performClick();
        // The split counts as done once the latest dialog carries the ok button; only then are the
        // parts probed.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okbtnindialog) != null);
        // Part names join the title "Tone", "AudioMp3Editor" and the part number, and keep the
        // source's .wav extension.
        File first = new File(AudioMp3EditorApplication.AUDIO_SPLITTER, "ToneAudioMp3Editor1.wav");
        File second = new File(AudioMp3EditorApplication.AUDIO_SPLITTER, "ToneAudioMp3Editor2.wav");
        // Each half of the 5 s source must measure 2.5 s within 50 ms.
        assertEquals(2.5, seconds(first), 0.05);
        assertEquals(2.5, seconds(second), 0.05);
    }

    @Test
    public void omitterWritesTheSongLessTheChosenRange() throws Exception {
        Activity activity = open(R.id.omitter_entry, AudioOmitterActivity.class);
        activity.findViewById(R.id.DurationGapTextView).performClick();
        activity.findViewById(R.id.PlusStartImageView).performClick();
        activity.findViewById(R.id.MinusEndImageView).performClick();
        // The start and end steps leave the left side at 1 s. The length check below expects the
        // output to be 2 s shorter than the source.
        assertEquals("00:00:01:000", ((TextView) activity.findViewById(R.id.LeftDurationTextview)).getText());

        File out = new File(save(activity, R.id.MuteAudionowTextView, "without middle").getStringExtra("newsonguri"));
        // "without middle" is saved as "withoutmiddle.mp3" in the omitter folder: the space is
        // dropped and .mp3 appended.
        assertEquals(new File(AudioMp3EditorApplication.AUDIO_OMITTER, "withoutmiddle.mp3"), out);
        // Worked: the 4 s source less the 2 s range gives 2 s, within 0.1 s.
        assertEquals(song.duration / 1000.0 - 2, seconds(out), 0.1);
    }

    @Test
    public void omittingFromTheStartShowsItsErrorInsteadOfCrashing() throws Exception {
        // An mp3 source this time. The range is left as opened, and the job must end in an error
        // toast with no screen started.
        song = HostMedia.addSong(music.getRoot(), "tone.mp3", 4, "Tone", "Artist", "Album", null);
        Activity activity = open(R.id.omitter_entry, AudioOmitterActivity.class);
        activity.findViewById(R.id.MuteAudionowTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name field and the label beside it must share one typeface object.
        assertSame(((TextView) dialog.findViewById(R.id.filename)).getTypeface(), ((TextView) dialog.findViewById(R.id.useas)).getTypeface());
        dialog.findViewById(R.id.linear_yes).performClick();

        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.omit_range_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void volumeJobChangesLoudnessByTheChosenGainAndOpensThePreview() throws Exception {
        Activity activity = open(R.id.volume_entry, AudioVolumeActivity.class);
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.VolumeUpImageView).performClick();
        }
        // Five taps on the up button bring the shown gain to 1.5.
        assertEquals("1.5", ((TextView) activity.findViewById(R.id.VolumeValueTextview)).getText().toString());

        Intent preview = save(activity, R.id.ChangeAudioVolumeTextView, "louder");
        File out = new File(preview.getStringExtra("newsonguri"));
        assertEquals(new File(AudioMp3EditorApplication.AUDIO_VOLUME, "louder.wav"), out);
        // A gain of 1.5 is 20 * log10(1.5) ≈ 3.52 dB, so the output's mean volume must exceed the
        // source's by that amount within 0.2 dB.
        assertEquals(20 * Math.log10(1.5), meanVolume(out) - meanVolume(new File(song.location)), 0.2);

        Activity shown = Robolectric.buildActivity(AudioPreviewActivity.class, preview).setup().get();
        assertEquals("louder.wav", ((TextView) shown.findViewById(R.id.PreviewFileNameTextView)).getText().toString());
    }

    @Test
    public void failingRunShowsTheFailureAndRemovesThePartialFile() throws Exception {
        // A real 1 s file stands at the output path, so the test can see it removed when the job
        // fails.
        File partial = HostMedia.makeAudio(new File(AudioMp3EditorApplication.AUDIO_VOLUME), "partial.wav", 1, null, null, null, null);
        // The song points at a file that is never created, so ffmpeg has no input and the run
        // fails.
        Song missing = new Song(0, 0, 0, "Gone", "Artist", "Album", 4000, 0, music.getRoot() + "/gone.wav");
        FfmpegModel model = new FfmpegModel();
        model.setActionType(AppUtils.AUDIO_ACTION_AUDIO_VOLUME);
        model.setSong(missing);
        model.setAudioVolume(2f);
        model.setOutputPath(partial.getAbsolutePath());
        // FfmpegActivity is started directly with the model under "ff_model", without passing
        // through any tool screen.
        Activity activity = Robolectric.buildActivity(FfmpegActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FfmpegActivity.class).putExtra("ff_model", model)).setup().get();

        View failure = activity.findViewById(R.id.fail_linear);
        // A failure shows the fail_linear view and hides data_linear.
        idleUntil(() -> failure.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.data_linear).getVisibility());
        assertFalse(partial.exists());
    }

    @Test
    public void emptyNameInTheSaveDialogShowsItsError() {
        Activity activity = open(R.id.volume_entry, AudioVolumeActivity.class);
        activity.findViewById(R.id.ChangeAudioVolumeTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(((TextView) dialog.findViewById(R.id.filename)).getTypeface(), ((TextView) dialog.findViewById(R.id.useas)).getTypeface());
        ((EditText) dialog.findViewById(R.id.filename)).setText("   ");
        dialog.findViewById(R.id.linear_yes).performClick();

        assertEquals(activity.getString(R.string.enter_track_name), ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedSplitShowsTheFailureNotTheSuccessDialog() throws Exception {
        Activity activity = open(R.id.splitter_entry, AudioSplitterActivity.class);
        // Removing the source after the tool opened makes the split job fail.
        assertTrue(new File(song.location).delete());
        activity.findViewById(R.id.SplitAudionowTextView).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // The latest dialog has no ok button, so the success dialog never appeared.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.okbtnindialog));
    }

    @Test
    public void aFailedOmitShowsTheFailure() throws Exception {
        Activity activity = open(R.id.omitter_entry, AudioOmitterActivity.class);
        assertTrue(new File(song.location).delete());
        activity.findViewById(R.id.MuteAudionowTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_yes).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splitterAndOmitterClosedOtherThanByBackStopPlayingAndGiveUpFocus() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of every MediaPlayer created, so their states can be checked after the
        // screen is torn down.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        for (Class<? extends Activity> screen : List.of(AudioSplitterActivity.class, AudioOmitterActivity.class)) {
            open(screen == AudioSplitterActivity.class ? R.id.splitter_entry : R.id.omitter_entry, screen);
            // Each tool starts playing the song as soon as it opens.
            assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
            // The screen is ended through its lifecycle rather than back. No player may stay
            // STARTED, and focus must be abandoned with the listener that requested it.
            tool.pause().stop().destroy();
            assertFalse(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
            assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        }
    }

    @Test
    public void aWifiOnlyDeviceCountsAsOnline() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Mobile info is removed and only a connected wifi network is left.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = open(R.id.volume_entry, AudioVolumeActivity.class);
        // With wifi alone, one child is added to the banner layout, which the test takes as the
        // online case.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.TopbannerLayout)).getChildCount());
    }

    /* Taps the tool's entry on the home screen and picks the song in the search screen it opens */
    private Activity open(int entry, Class<? extends Activity> tool) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        AudioSearchActivity search = Robolectric.buildActivity(AudioSearchActivity.class, pick).setup().get();
        // Picks the song as a tap on row 0 would, which sets the search screen's result.
        search.onSongListitemClicked(song, 0);
        // Hands that result back to home for the pick intent home started, so home goes on to
        // start the tool.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(tool.getName(), started.getComponent().getClassName());
        // setup() builds the tool, and the controller is kept in the field for later lifecycle
        // steps.
        this.tool = Robolectric.buildActivity(tool, started).setup();
        ShadowLooper.idleMainLooper();
        return this.tool.get();
    }

    /* Names the file in the save dialog, saves, runs the FfmpegActivity it opens; returns the preview it opens */
    private Intent save(Activity tool, int saveButton, String name) throws Exception {
        tool.findViewById(saveButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.linear_yes).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition stores the first intent found. The short-circuit
        // then stops later checks from taking another intent off the queue.
        idleUntil(() -> started[0] != null || (started[0] = shadowOf(tool).getNextStartedActivity()) != null);
        assertEquals(FfmpegActivity.class.getName(), started[0].getComponent().getClassName());

        Activity job = Robolectric.buildActivity(FfmpegActivity.class, started[0]).setup().get();
        // The job finishes itself after starting the preview, so isFinishing marks the end of the
        // run.
        idleUntil(job::isFinishing);
        Intent preview = shadowOf(job).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds with a 50 ms real sleep, about 30 s, because ffmpeg runs on real
        // threads that looper idling alone does not advance.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static double seconds(File file) throws Exception {
        // ffprobe prints only the duration in seconds; csv=p=0 drops the section name, leaving a
        // bare number to parse.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    private static double meanVolume(File file) throws Exception {
        // volumedetect writes a "mean_volume: -N dB" line to stderr, which run merges into its
        // output. -f null - decodes without writing a file.
        Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(run("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout so one stream carries all output and the process cannot
        // stall on an unread pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream; with a non-empty buffer it otherwise returns
        // at least 1, so > 0 ends the loop only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Waits for the process to exit after its output ends. The exit code is not checked; a
        // failed run shows up as a parse or match failure in the caller.
        process.waitFor();
        return out.toString("UTF-8");
    }
}

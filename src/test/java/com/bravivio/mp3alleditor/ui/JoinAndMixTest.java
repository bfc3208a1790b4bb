/*
 * Checks the joiner, mixer, selector and rescan screens against audio made by ffmpeg and read back
 * as PCM. Each song is rendered from a lavfi source, indexed in host media and registered with the
 * host codecs. The tests drive the screens by taps and pass results between activities with
 * receiveResult. setUp routes every AsyncTask into the tasks list, so a test decides when
 * background work runs (runTasks) and when main-thread work runs (idle); a join needs two such
 * rounds, decoding and then encoding. Output is judged by pcm and assertLevels, which compare each
 * second's loudness with an expected RMS value.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostCodecs;
import com.bravivio.mp3alleditor.host.HostMedia;
import com.bravivio.mp3alleditor.host.HostMediaMuxer;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaMuxer.class)
public class JoinAndMixTest {
    /**
     * The three lavfi sources differ in sample rate, channel layout and level: a 440 Hz sine at
     * 44100 Hz, the same tone at 22050 Hz scaled to a quarter, and stereo silence at 48000 Hz, so
     * joins and mixes cross sample rates.
     */
    private static final String LOUD = "sine=f=440:sample_rate=44100";
    private static final String QUIET = "sine=f=440:sample_rate=22050,volume=0.25";
    private static final String SILENT = "anullsrc=r=48000:cl=stereo";

    /**
     * The queue that AsyncTask submissions land in; runTasks drains it in submission order.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.grantPermissions();
        HostMedia.install();
        // The joiner's AsyncTasks run when the test says, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    @Test
    public void joinsTwoSongsInListOrderAsRingtone() throws Exception {
        Song loud = song("a loud", LOUD, 1);
        Song silent = song("b silent", SILENT, 1);
        AudioJoinerActivity joiner = Robolectric.buildActivity(AudioJoinerActivity.class).setup().get();
        pickInSelector(joiner, 0);
        // Search answers with one Song (Serializable) under "Song".
        shadowOf(joiner).clickMenuItem(R.id.search);
        shadowOf(joiner).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("Song", (java.io.Serializable) silent));
        File out = join(joiner, 3);
        // Loud then silent, in list order: 2896 is the level expected for LOUD, and 0 is silence.
        assertLevels(out, 2896, 0);
        // Spinner entry 3 saved the file as a ringtone and not as music, as its media-store row,
        // looked up by path, shows.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_ringtone", "is_music"}, "_data = ?", new String[]{out.getPath()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void joinsThreeSongsInTheOrderDraggedTo() throws Exception {
        song("a loud", LOUD, 1);
        song("b silent", SILENT, 1);
        song("c quiet", QUIET, 1);
        AudioJoinerActivity joiner = Robolectric.buildActivity(AudioJoinerActivity.class).setup().get();
        pickInSelector(joiner, 0, 1, 2);
        RecyclerView rows = joiner.findViewById(R.id.Mp3ContentLayout);
        idle();
        // Takes the reorder handle of the third row, c quiet, and maps its bounds into the list's
        // coordinates so the touch events land on it.
        View handle = rows.getChildAt(2).findViewById(R.id.reorder);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        rows.offsetDescendantRectToMyCoords(handle, r);
        touch(rows, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // Drags to one pixel below the first row's top, inside that row, so the dragged row moves
        // to the top.
        touch(rows, MotionEvent.ACTION_MOVE, r.centerX(), rows.getChildAt(0).getTop() + 1);
        touch(rows, MotionEvent.ACTION_UP, r.centerX(), rows.getChildAt(0).getTop() + 1);
        // The order is now quiet, loud, silent; 724 is a quarter of 2896, matching QUIET's
        // volume=0.25.
        assertLevels(join(joiner, 0), 724, 2896, 0);
    }

    @Test
    public void joiningFewerThanTwoSongsShowsMinAudioError() throws Exception {
        song("a loud", LOUD, 1);
        AudioJoinerActivity joiner = Robolectric.buildActivity(AudioJoinerActivity.class).setup().get();
        pickInSelector(joiner, 0);
        // Only one song is picked, so merging shows the min audio message and opens no save
        // dialog.
        joiner.findViewById(R.id.MergeAudioLayout).performClick();
        assertTrue(shows(joiner, joiner.getString(R.string.min_audio_error)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingTheJoinRemovesItsFile() throws Exception {
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song("a loud", LOUD, 1));
        songs.add(song("b silent", SILENT, 1));
        // Starts the join screen directly, with the extras it reads: the song list, the output
        // name and the save-as choice.
        JoinAudioNowActivity now = Robolectric.buildActivity(JoinAudioNowActivity.class, new Intent(app, JoinAudioNowActivity.class)
                .putParcelableArrayListExtra("Mergerlist", songs).putExtra("FileName", "joined").putExtra("sav_as", "0")).setup().get();
        // The first round runs the decoding tasks; idle then delivers their results, which queue
        // the encoding task.
        runTasks();
        idle();
        // Decoding is done and the encoding task is queued when the user says yes to cancel; the
        // job then ends before the screen hears of the cancel.
        now.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
        File out = new File(AudioMp3EditorApplication.AUDIO_MERGER, "joined.mp3");
        // Encoding has written the file by now; only the idle that follows, which delivers the
        // cancel, deletes it and returns to home.
        assertTrue(out.exists());
        idle();
        assertFalse(out.exists());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mixesTwoSongsIntoOneAsLongAsTheLonger() throws Exception {
        song("a loud", LOUD, 1);
        song("b quiet", QUIET, 2);
        AudioMixerActivity mixer = pickInMixer(0, 1);
        Intent preview = startedAfterMix(mixer);
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File out = new File(preview.getStringExtra("newsonguri"));
        assertEquals(AudioMp3EditorApplication.AUDIO_MIXER, out.getParent());
        // The mix lasts as long as the 2 s song: 2 × 44100 samples at pcm's rate, give or take
        // 4410 samples, a tenth of a second.
        assertEquals(2 * 44100, pcm(out).remaining(), 44100 / 10);
        // The indexed mix's title is its file name without the extension.
        assertEquals(out.getName().replace(".mp3", ""), SongLoader.getSongFromPath(out.getPath(), app).title);
    }

    @Test
    public void mixingTheSameSongTwiceShowsSameSongs() throws Exception {
        song("a loud", LOUD, 1);
        AudioMixerActivity mixer = pickInMixer(0, 0);
        // Tapping row 0 twice counts as picking the same song twice: no screen starts, and the
        // same songs message shows.
        assertNull(startedAfterMix(mixer));
        assertTrue(shows(mixer, mixer.getString(R.string.same_songs)));
    }

    @Test
    public void rescanAddsAFileOfTheMusicFolderToTheMixerAndTheSelector() throws Exception {
        song("a loud", LOUD, 1);
        // The file is written into the music folder but not indexed, so only a rescan can make the
        // lists find it.
        File added = HostMedia.makeAudio(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "b new.mp3", 1, null, null, null, null);
        AudioMixerActivity mixer = pickInMixer();
        AudioJoinSelector selector = Robolectric.buildActivity(AudioJoinSelector.class).setup().get();
        shadowOf(selector).clickMenuItem(R.id.refresh);
        Intent scan = shadowOf(selector).getNextStartedActivity();
        AudioScannerActivity scanner = Robolectric.buildActivity(AudioScannerActivity.class, scan).setup().get();
        // Runs the scan task; idle then delivers its result and shows the done layout.
        runTasks();
        idle();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.donelayout).getVisibility());
        assertEquals("b new", SongLoader.getSongFromPath(added.getPath(), app).title);

        scanner.findViewById(R.id.ok).performClick();
        // The selector hears the scanner close and reloads, and so does the mixer opened before
        // the scan; both lists then hold 2 rows.
        shadowOf(selector).receiveResult(scan, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, ((RecyclerView) mixer.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) selector.findViewById(R.id.DialogSongListView)).getAdapter().getItemCount());
    }

    @Test
    public void deletingARowKeepsTheLaterRowsSelected() throws Exception {
        song("a loud", LOUD, 1);
        Song b = song("b silent", SILENT, 1);
        AudioJoinSelector selector = Robolectric.buildActivity(AudioJoinSelector.class).setup().get();
        RecyclerView list = selector.findViewById(R.id.DialogSongListView);
        idle();
        // Selects b's row, then deletes the unselected row 0 through its menu; after the rows
        // shift, b must still be the selected one.
        list.getChildAt(1).performClick();
        AudioPlayerActvityTest.pickMenu(list, 0, 4); // Delete
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        selector.findViewById(R.id.add_audio_btn).performClick();
        ArrayList<Song> picked = shadowOf(selector).getResultIntent().getParcelableArrayListExtra("Song");
        assertEquals(1, picked.size());
        assertEquals(b.id, picked.get(0).id);
    }

    @Test
    public void aRescanScreenClosedMidwayDoesNotHoldUpTheNextOne() {
        // The screen goes midway (e.g. turned); the next screen's scan queues behind its task
        Robolectric.buildActivity(AudioScannerActivity.class).setup().pause().stop().destroy();
        // Runs the task the destroyed scanner left queued; it must return in under 5 s.
        long start = System.currentTimeMillis();
        tasks.remove(0).run();
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    /* A song made by ffmpeg from a lavfi source, indexed, and readable by the phone's codecs */
    private Song song(String title, String source, int seconds) throws Exception {
        // Files sit in the public Music folder and are named by title, which is also written as
        // metadata; the tests rely on rows appearing in the order of the a, b, c prefixes.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), title + ".mp3");
        file.getParentFile().mkdirs();
        HostCodecs.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-t", "" + seconds,
                "-metadata", "title=" + title, file.getPath());
        HostMedia.index(file);
        HostCodecs.addFile(file.getPath());
        // Returns the Song as the app's loader reads it back, so ids and durations match what the
        // screens see.
        return SongLoader.getSongFromPath(file.getPath(), app);
    }

    /* Add songs, tap these rows in the selector, add them, and hand its answer to the joiner */
    private void pickInSelector(AudioJoinerActivity joiner, int... positions) {
        joiner.findViewById(R.id.AddAudiolayout).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        AudioJoinSelector selector = Robolectric.buildActivity(AudioJoinSelector.class, request).setup().get();
        // The user allowed storage before, so the selector lists the songs at once.
        RecyclerView list = selector.findViewById(R.id.DialogSongListView);
        // Idles before each tap so the list has bound and laid out its rows.
        for (int position : positions) {
            idle();
            list.getChildAt(position).performClick();
        }
        selector.findViewById(R.id.add_audio_btn).performClick();
        // Hands the selector's result code and intent back to the joiner under the request that
        // started the selector.
        shadowOf(joiner).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
    }

    /* Join, save as the spinner's entry, run the job; the file it made */
    private File join(AudioJoinerActivity joiner, int saveAs) {
        joiner.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(saveAs);
        save.findViewById(R.id.linear_yes).performClick();
        // The join screen is built from the intent the save dialog started; two rounds of tasks
        // and idling cover decoding and then encoding, after which the preview screen has been
        // started with the output path.
        Robolectric.buildActivity(JoinAudioNowActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        runTasks();
        idle();
        runTasks();
        idle();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File out = new File(preview.getStringExtra("newsonguri"));
        assertEquals(AudioMp3EditorApplication.AUDIO_MERGER, out.getParent());
        return out;
    }

    private AudioMixerActivity pickInMixer(int... positions) {
        AudioMixerActivity mixer = Robolectric.buildActivity(AudioMixerActivity.class).setup().get();
        RecyclerView list = mixer.findViewById(R.id.list);
        for (int position : positions) {
            idle();
            list.getChildAt(position).performClick();
        }
        return mixer;
    }

    /* Mix, then wait for ffmpeg (on its own thread) and the screen after the mix; null if none */
    private Intent startedAfterMix(AudioMixerActivity mixer) throws InterruptedException {
        // A phone parcels the intent when it starts, before the mixer empties the list it holds.
        ArrayList<Song> picked = new ArrayList<>(AudioMixerActivity.MergeSongArrayList);
        mixer.findViewById(R.id.MergeAudioLayout).performClick();
        Intent mix = shadowOf(app).getNextStartedActivity();
        if (mix == null) {
            return null;
        }
        // The mix screen is built with the copy put under MixerList, the extra it reads.
        Robolectric.buildActivity(AudioMixPreviewActivity.class, mix.putParcelableArrayListExtra("MixerList", picked)).setup();
        // Polls up to 600 times with 50 ms sleeps, about 30 s plus idling, because ffmpeg runs on
        // its own thread; the first screen started is returned.
        for (int i = 0; i < 600; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the mix did not end");
    }

    /* Each second's loudness (RMS, its edges left out) is near the level given; 0 is silence */
    private static void assertLevels(File file, double... levels) throws Exception {
        ShortBuffer pcm = pcm(file);
        // The file must hold 44100 samples for each expected level, within a tenth of a second.
        assertEquals(levels.length * 44100, pcm.remaining(), 44100 / 10);
        for (int k = 0; k < levels.length; k++) {
            double sum = 0;
            // Skips 4410 samples (0.1 s) at each end of second k, so 35280 samples are summed; for
            // k = 1 that runs from 48510 up to 83790.
            for (int i = k * 44100 + 4410; i < (k + 1) * 44100 - 4410; i++) {
                sum += (double) pcm.get(i) * pcm.get(i);
            }
            double rms = Math.sqrt(sum / (44100 - 8820));
            // The allowed error is 30% of the level plus 60: about ±929 for 2896 and ±60 for
            // silence.
            assertEquals("second " + k, levels[k], rms, levels[k] * 0.3 + 60);
        }
    }

    private static ShortBuffer pcm(File file) throws Exception {
        // Decodes to mono 16-bit little-endian PCM at 44100 Hz on stdout, so every file, whatever
        // its own rate, is measured on one sample clock.
        byte[] bytes = HostCodecs.run("ffmpeg", "-v", "error", "-i", file.getPath(), "-ac", "1", "-ar", "44100", "-f", "s16le", "-");
        // The byte order is set before viewing the bytes as shorts; remaining() then counts
        // samples.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
    }

    private void runTasks() {
        // Emptiness is checked on every pass, so tasks queued by a running task also run in this
        // drain.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs what falls due, so short
        // delayed posts such as snackbars complete.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and the meta state is 0; recycle returns the event to the
        // pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /* A view of the activity (a snackbar's too) shows this text */
    private static boolean shows(Activity activity, String text) {
        // Idles first so a pending snackbar is in the view tree, then searches from the decor
        // view.
        idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Searches depth first: a TextView whose whole text matches wins; otherwise each child of
        // a ViewGroup is searched in order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Runs the cutter, converter and video-extract flows against real ffmpeg output and checks the
 * files they index. The helpers chain the screens together. pickFromHome taps a home entry and
 * picks a song in the search screen, returning whichever activity goes on to start the tool.
 * runFfmpegJob builds the FfmpegActivity from that activity's next started intent, waits for it to
 * finish, and loads the Song named by the preview intent it starts. waitFor polls by sleeping and
 * idling the main looper, since the job runs elsewhere and its callbacks land on the looper.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostMedia;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.view.AfterSaveActionDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutConvertExtractTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /* Runs the main looper until the job (ffmpeg in a child process) is done */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Caps the wait at 400 polls of 50 ms, about 20 seconds, then fails through the final
        // assert if the condition still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /* Runs the FfmpegActivity job the activity started; returns the indexed output. */
    static Song runFfmpegJob(Activity from) throws InterruptedException {
        final FfmpegActivity job = Robolectric.buildActivity(FfmpegActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(job::isFinishing);
        Intent preview = shadowOf(job).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the output path under newsonguri; the Song is read from the
        // media index by that path.
        return SongLoader.getSongFromPath(preview.getStringExtra("newsonguri"), job);
    }

    /* Taps the home entry and picks the song in the search screen it opens; returns the screen that goes on. */
    static Activity pickFromHome(int entry, Song song) {
        AppHost.grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity call below still finds it
        // to pair the result with its request.
        Intent search = shadowOf(home).peekNextStartedActivity();
        AudioSearchActivity searchActivity = Robolectric.buildActivity(AudioSearchActivity.class, search).setup().get();
        searchActivity.onSongListitemClicked(song, 0);
        ShadowActivity shadowSearch = shadowOf(searchActivity);
        // If the search screen did not finish with RESULT_OK, it started the tool screen itself,
        // so it is returned; otherwise its result goes back to home, which then starts the tool.
        if (shadowSearch.getResultCode() != Activity.RESULT_OK) {
            return searchActivity;
        }
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, shadowSearch.getResultIntent());
        return home;
    }

    @Test
    public void cutterSavesTheChosenRangeAndMakesItTheDefaultSound() throws Exception {
        Song song = HostMedia.addSong(tmp.newFolder("Music"), "tone.mp3", 5, "Tone", "Abe", "Zulu", null);
        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class,
                shadowOf(pickFromHome(R.id.cutter_entry, song)).getNextStartedActivity()).setup().get();
        // Together these taps take 3000 ms off the 5 s tone, as the duration check below expects
        // to within 100 ms.
        cutter.findViewById(R.id.DurationGapTextView).performClick();
        cutter.findViewById(R.id.PlusStartImageView).performClick();
        cutter.findViewById(R.id.MinusEndImageView).performClick();
        cutter.findViewById(R.id.MinusEndImageView).performClick();
        cutter.findViewById(R.id.CutAudionowTextView).performClick();

        Dialog save = ShadowDialog.getLatestDialog();
        EditText name = save.findViewById(R.id.filename);
        // A blank name is refused: the error text shows and the dialog stays open.
        name.setText(" ");
        save.findViewById(R.id.linear_yes).performClick();
        TextView error = save.findViewById(R.id.mp3CutnameError);
        assertEquals(cutter.getString(R.string.enter_track_name), error.getText().toString());
        assertTrue(error.isShown());
        assertTrue(save.isShowing());

        name.setText("My cut");
        ((Spinner) save.findViewById(R.id.ringtone_type)).setSelection(3);
        save.findViewById(R.id.linear_yes).performClick();
        // Saving runs in the background; the after-save dialog appearing marks the end of the
        // write.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AfterSaveActionDialog);

        // The saved file name drops the space from the typed name "My cut".
        Song cut = SongLoader.getSongFromPath(new File(AudioMp3EditorApplication.AUDIO_CUTTER, "Mycut.mp3").getPath(), cutter);
        assertEquals(song.duration - 3000, cut.duration, 100);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        ShadowLooper.idleMainLooper();
        // Making it default stores the cut's media-store URI, built from its id, as the ringtone
        // default, and the editor then finishes.
        assertEquals("content://media/external/audio/media/" + cut.id,
                String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(cutter, RingtoneManager.TYPE_RINGTONE)));
        assertTrue(cutter.isFinishing());
    }

    @Test
    public void converterWritesAnMp3OfThePickedSong() throws Exception {
        Song song = HostMedia.addSong(tmp.newFolder("Music"), "tone.wav", 3, "Tone", "Abe", "Zulu", null);
        Song mp3 = runFfmpegJob(pickFromHome(R.id.converter_entry, song));
        // The output is named after the song's title, Tone, not its file name, tone.wav, and keeps
        // the 3 s length within 100 ms.
        assertEquals(new File(AudioMp3EditorApplication.AUDIO_CONVERTER, "Tone.mp3").getPath(), mp3.location);
        assertEquals(song.duration, mp3.duration, 100);
    }

    @Test
    public void pickingAVideoWritesItsAudioTrack() throws Exception {
        HostMedia.index(HostMedia.makeVideo(tmp.newFolder("Movies"), "clip.mp4", 3));
        AppHost.grantPermissions();
        // visible() attaches the window, so the list lays out rows that getChildAt can reach once
        // the looper idles.
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().visible().get();
        RecyclerView list = picker.findViewById(R.id.list);
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();

        Song audio = runFfmpegJob(picker);
        // The extracted audio takes the video file's base name, clip, and its 3000 ms length
        // within 100 ms.
        assertEquals(new File(AudioMp3EditorApplication.AUDIO_EXTRACTOR, "clip.mp3").getPath(), audio.location);
        assertEquals(3000, audio.duration, 100);
    }
}

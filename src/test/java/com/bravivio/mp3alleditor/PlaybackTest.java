package com.bravivio.mp3alleditor;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravivio.mp3alleditor.fragment.SleepTimerAudioSegment;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostMedia;
import com.bravivio.mp3alleditor.ui.AudioPlayerActvity;
import com.bravivio.mp3alleditor.ui.AudioPlayingActivity;
import com.bravivio.mp3alleditor.ui.EqualizerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final long[] ids = new long[3];
    private ActivityController<AudioPlayingActivity> screen;

    @Before
    public void setUp() {
        HostMedia.install();
        String[] titles = {"One", "Two", "Three"};
        for (int i = 0; i < 3; i++) {
            ids[i] = HostMedia.addSong(folder.getRoot(), titles[i] + ".mp3", 2, titles[i], "Artist", "Album", null).id;
        }
        screen = Robolectric.buildActivity(AudioPlayingActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        ShadowLooper.idleMainLooper();
        screen.pause().stop().destroy();
    }

    private String shownTitle() {
        ShadowLooper.idleMainLooper();
        return ((TextView) screen.get().findViewById(R.id.songTitle)).getText().toString();
    }

    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playAllThenNextAndPreviousChangeTheTrackAndSendMetachanged() {
        MusicPlayer.playAll(app, ids, 1, -1, null, false);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Two", shownTitle());
        shadowOf(app).clearBroadcastIntents();
        MusicPlayer.next();
        assertEquals("Three", shownTitle());
        assertEquals(ids[2], MusicPlayer.getCurrentAudioId());
        assertTrue(sent("com.bravivio.mp3alleditor.metachanged"));
        screen.get().findViewById(R.id.prevSong).performClick();
        assertEquals("Two", shownTitle());
    }

    @Test
    public void playOrPauseToggles() {
        MusicPlayer.playAll(app, ids, 0, -1, null, false);
        MusicPlayer.playOrPause();
        assertFalse(MusicPlayer.isPlaying());
        screen.get().findViewById(R.id.playSong).performClick();
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void aFinishedTrackMovesOnAsTheRepeatModeSays() {
        MusicPlayer.playAll(app, ids, 1, -1, null, false);
        String[] expected = {"Three", "One", "One"};
        for (String title : expected) {
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            assertEquals(title, MusicPlayer.getTrackName());
            assertTrue(MusicPlayer.isPlaying());
            MusicPlayer.cycleRepeat();
        }
        MusicPlayer.playAll(app, ids, 2, -1, null, false);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("Three", MusicPlayer.getTrackName());
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void shuffleAndRepeatCycleAndTheScreenShowsThem() {
        ImageView shuffle = screen.get().findViewById(R.id.shuffle);
        ImageView repeat = screen.get().findViewById(R.id.RepeateInmagView);
        assertEquals(100, shuffle.getImageAlpha());
        shuffle.performClick();
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(255, shuffle.getImageAlpha());
        shuffle.performClick();
        assertEquals(0, MusicPlayer.getShuffleMode());
        assertEquals(100, shuffle.getImageAlpha());

        int[] modes = {2, 1, 0};
        int[] icons = {R.drawable.ic_repeat_24dp, R.drawable.ic_repeat_one_24dp, R.drawable.ic_repeat_24dp};
        int[] alphas = {255, 255, 100};
        for (int i = 0; i < 3; i++) {
            repeat.performClick();
            assertEquals(modes[i], MusicPlayer.getRepeatMode());
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
            assertEquals(alphas[i], repeat.getImageAlpha());
        }
    }

    @Test
    public void mediaButtonsReachTheService() {
        MusicPlayer.playAll(app, ids, 0, -1, null, false);
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_NEXT};
        for (int key : keys) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
            }
            ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
            assertEquals(key != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, MusicPlayer.isPlaying());
        }
        assertEquals("Two", MusicPlayer.getTrackName());
    }

    @Test
    public void sleepTimerSetsItsAlarmStopsThePlayerAndCancels() {
        MusicPlayer.playAll(app, ids, 0, -1, null, false);
        MusicPlayer.cycleRepeat(); // repeat all: only the timer stops the music
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        SleepTimerAudioSegment dialog = new SleepTimerAudioSegment().newInstance();
        dialog.show(screen.get().getSupportFragmentManager(), "dialog_sleeptimer_fragment");
        ShadowLooper.idleMainLooper();
        SeekBar bar = dialog.getView().findViewById(R.id.SleepTimerSeekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1, true);
        dialog.getView().findViewById(R.id.CreateTextView).performClick();
        assertEquals(app.getString(R.string.sleep_timer_set, 1), ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(android.os.SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(MusicPlayer.isPlaying());

        dialog = new SleepTimerAudioSegment().newInstance();
        dialog.show(screen.get().getSupportFragmentManager(), "dialog_sleeptimer_fragment");
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((SeekBar) dialog.getView().findViewById(R.id.SleepTimerSeekbar)).getProgress());
        dialog.getView().findViewById(R.id.CancelTextView).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.sleep_timer_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEqualizerEntryOpensABarPerBandThatSetsItsLevel() {
        assertTrue(shadowOf(screen.get()).clickMenuItem(R.id.MenuEqualizer));
        Intent equalizer = shadowOf(app).getNextStartedActivity();
        LinearLayout bands = Robolectric.buildActivity(EqualizerActivity.class, equalizer).setup().get().findViewById(R.id.bands);
        assertEquals(10, bands.getChildCount()); // a label and a bar for each of 5 bands
        assertEquals("60 Hz", ((TextView) bands.getChildAt(0)).getText().toString());
        ((SeekBar) bands.getChildAt(3)).setProgress(2500);
        bands = Robolectric.buildActivity(EqualizerActivity.class, equalizer).setup().get().findViewById(R.id.bands);
        assertEquals(2500, ((SeekBar) bands.getChildAt(3)).getProgress());
    }

    @Test
    public void theMiniPlayerShowsThePlayingTrackAndControlsIt() {
        AppHost.grantPermissions();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MusicPlayer.playAll(app, ids, 0, -1, null, false);
        ActivityController<AudioPlayerActvity> library = Robolectric.buildActivity(AudioPlayerActvity.class).setup();
        ShadowLooper.idleMainLooper();
        View mini = library.get().findViewById(R.id.mainplayerlayout);
        assertEquals("One", ((TextView) mini.findViewById(R.id.textNowPlayingTitle)).getText().toString());
        ImageView play = mini.findViewById(R.id.playButton);
        assertEquals(R.drawable.ic_paus_player, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_play_player, shadowOf(play.getDrawable()).getCreatedFromResId());
        mini.findViewById(R.id.skipButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Two", ((TextView) mini.findViewById(R.id.textNowPlayingTitle)).getText().toString());
        mini.performClick();
        assertEquals(AudioPlayingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        library.pause().stop().destroy();
    }
}

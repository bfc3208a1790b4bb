/*
 * Exercises the music library screen over three songs written to a temporary folder and registered
 * through HostMedia. The library is reached from home and granted storage before its tabs load.
 * Each ViewPager page is found by the fragment tag the pager adapter gives it. Pages load their
 * lists while the looper is idled, so tab waits until a page shows an expected row count. row
 * forces a measure and layout so view holders exist, texts joins one text view from every row, and
 * pickMenu opens a row's popup menu and clicks an entry by position.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostMedia;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.PlaylistLoader;
import com.bravivio.mp3alleditor.musicdataloaders.PlaylistSongLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActvityTest {
    /**
     * A fresh folder is made for each test and removed after it, so song files never leak between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in insertion order, so index 0 is Alpha, 1 is Bravo and 2 is Charlie, and tests compare
     * ids by those indexes.
     */
    private final List<Song> songs = new ArrayList<>();
    private AudioPlayerActvity library;
    private ViewPager pager;

    /* Alpha, Bravo, Charlie: each sort key gives them another order */
    @Before
    public void setUp() {
        HostMedia.install();
        File music = new File(folder.getRoot(), "Music");
        songs.add(HostMedia.addSong(music, "a.mp3", 1, "Alpha", "Bob", "Ant", "Rock", "date=2002"));
        songs.add(HostMedia.addSong(music, "b.mp3", 3, "Bravo", "Cid", "Cat", "Rock", "date=2003"));
        songs.add(HostMedia.addSong(music, "c.mp3", 2, "Charlie", "Ann", "Bee", "Jazz", "date=2001"));

        // Home's music player entry opens the library, which asks for storage before its tabs load.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.music_player_entry).performClick();
        library = Robolectric.buildActivity(AudioPlayerActvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        pager = library.findViewById(R.id.viewpager);
        // No adapter exists yet, which shows the tabs wait for the storage permission before
        // loading.
        assertNull(pager.getAdapter());
        // grantPermissions makes later permission checks pass. The activity's own callback is then
        // called with the request code it last asked with, as the system would after the user
        // allows access.
        AppHost.grantPermissions();
        library.onRequestPermissionsResult(shadowOf(library).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void songsTabSortsByEachMenuItemPlaysFromTheTappedRowAndOpensSearch() {
        // Page 0 holds the songs. The default order is by title.
        RecyclerView list = tab(0, 3);
        assertEquals("Alpha,Bravo,Charlie", texts(list, R.id.songName));
        int[] items = {R.id.menu_sort_by_za, R.id.menu_sort_by_year, R.id.menu_sort_by_album,
                R.id.menu_sort_by_artist, R.id.menu_sort_by_duration, R.id.menu_sort_by_az};
        // Worked from the setup data: Z-A reverses the titles. Year 2003, 2002, 2001 gives Bravo,
        // Alpha, Charlie. Albums Ant, Bee, Cat give Alpha, Charlie, Bravo. Artists Ann, Bob, Cid
        // give Charlie, Alpha, Bravo. Durations 3, 2, 1 give Bravo, Charlie, Alpha. A-Z brings
        // back the first order.
        String[] orders = {"Charlie,Bravo,Alpha", "Bravo,Alpha,Charlie", "Alpha,Charlie,Bravo",
                "Charlie,Alpha,Bravo", "Bravo,Charlie,Alpha", "Alpha,Bravo,Charlie"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(library).clickMenuItem(items[i]));
            String order = orders[i];
            // order is copied into a final local so the lambda can use it. The list is looked up
            // again on every check rather than held, so a replaced list or adapter is still seen.
            waitFor(() -> order.equals(texts(tab(0, 3), R.id.songName)));
        }

        // After the closing A-Z sort, position 1 is Bravo, so the tap must start songs.get(1).
        list = tab(0, 3);
        row(list, 1).performClick();
        // Gives playback 200 ms of looper time to start before the player state is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(songs.get(1).id, MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());
        // Only the playing row's title takes the highlight colour. The other rows stay white.
        assertEquals(Color.parseColor("#ffcc00"), ((TextView) row(list, 1).findViewById(R.id.songName)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) row(list, 0).findViewById(R.id.songName)).getCurrentTextColor());

        assertTrue(shadowOf(library).clickMenuItem(R.id.menu_search));
        // The search entry is checked only by the class of the activity it starts; that activity
        // is not built.
        assertEquals(AudioSearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumArtistFolderAndGenreTabsOpenTheirSongs() {
        // Albums are listed by name. Album 0 is Ant, which holds only Alpha.
        assertEquals("Ant,Bee,Cat", texts(tab(1, 3), R.id.albumTitle));
        assertEquals("Alpha", detail(tab(1, 3), 0, AlbumsDetailActivity.class, 1));
        assertEquals("Ann,Bob,Cid", texts(tab(2, 3), R.id.ArtistName));
        // Artist 2 is Cid, whose only song is Bravo.
        assertEquals("Bravo", detail(tab(2, 3), 2, ArtistsDetailsActivity.class, 1));
        // All three files sit in one folder named Music, so its screen lists all three songs.
        assertEquals("Music", texts(tab(3, 1), R.id.FolderName));
        assertEquals("Alpha,Bravo,Charlie", detail(tab(3, 1), 0, AudioDirDetailActivity.class, 3));
        // Genres are listed by name, so Jazz comes first and genre 1 is Rock, holding Alpha and
        // Bravo.
        assertEquals("Jazz,Rock", texts(tab(4, 2), R.id.instanceTitle));
        assertEquals("Alpha,Bravo", detail(tab(4, 2), 1, GenreDetailActivity.class, 2));
    }

    @Test
    public void playlistIsCreatedFilledOpenedAndEmptied() {
        // Opens the playlists page and waits until it shows zero playlists.
        tab(5, 0);
        library.findViewById(R.id.CreateNewPlaylistLayout).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // With the name still empty, Create shows the name error and leaves the dialog open.
        create.findViewById(R.id.CreateLayout).performClick();
        assertEquals(library.getString(R.string.playlist_name_error), ((TextView) create.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.NewPlaylistNameEditText)).setText("Road");
        create.findViewById(R.id.CreateLayout).performClick();
        assertEquals(library.getString(R.string.created_audio_playlist), ShadowToast.getTextOfLatestToast());
        assertEquals("Road", texts(tab(5, 1), R.id.playlistTitle));

        // In the default title order row 1 is Bravo. Its menu entry 3 is the one this test uses to
        // add a song to a playlist.
        pickMenu(tab(0, 3), 1, 3); // Add to playlist
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.PlaylistRecyclerview);
        row(playlists, 0).performClick();
        // Road is the only playlist, so the first one PlaylistLoader returns is it. Its stored
        // members are read back to prove the add reached storage.
        long id = PlaylistLoader.getPlaylists(app, false).get(0).id;
        assertEquals(songs.get(1).id, PlaylistSongLoader.getSongsInPlaylist(app, id).get(0).id);

        // Tapping the playlist row shows its songs in a dialog, not in a new activity.
        row(tab(5, 1), 0).performClick();
        RecyclerView members = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("Bravo", texts(members, R.id.songName));
        pickMenu(members, 0, 0); // Remove from playlist
        confirm();
        // Both the shown list and the stored playlist must be empty after the confirmation.
        assertEquals(0, members.getAdapter().getItemCount());
        assertTrue(PlaylistSongLoader.getSongsInPlaylist(app, id).isEmpty());
    }

    @Test
    public void deletingASongRemovesRowMediaRowAndFile() {
        // Row 0 is Alpha. Its menu entry 4 deletes the song after confirm presses the dialog's
        // positive button.
        pickMenu(tab(0, 3), 0, 4); // Delete
        confirm();
        assertEquals("Bravo,Charlie", texts(tab(0, 2), R.id.songName));
        // Queries the media store for Alpha's id directly; try-with-resources closes the cursor.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_id=" + songs.get(0).id, null, null)) {
            assertEquals(0, row.getCount());
        }
        // The delete must also remove the file at the song's location, not only the media store
        // row.
        assertFalse(new File(songs.get(0).location).exists());
    }

    @Test
    public void genresLoadingWhileTheScreenTurnsShowOnTheNewScreen() {
        // Async tasks are collected in tasks instead of running, so the test chooses when
        // background work runs relative to the recreation.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<AudioPlayerActvity> screen = Robolectric.buildActivity(AudioPlayerActvity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        // Runs the work queued so far against the first screen before it is recreated.
        tasks.forEach(Runnable::run);
        screen.recreate();
        // The work is run from a copy, so tasks queued while it runs do not change the list being
        // iterated.
        new ArrayList<>(tasks).forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        Fragment genres = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":4");
        // The recreated screen's genres fragment, found by the same tag, must show both Jazz and
        // Rock.
        assertEquals(2, ((RecyclerView) genres.getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /* Taps a row, opens the screen it starts and returns the song titles listed there */
    private String detail(RecyclerView list, int position, Class<? extends Activity> screen, int rows) {
        row(list, position).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView songs = activity.findViewById(R.id.list);
        // Detail lists also fill in through the looper, so this waits until the adapter exists and
        // holds exactly rows entries.
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == rows);
        return texts(songs, R.id.songName);
    }

    /* The list of the tab once it shows the given number of rows */
    private RecyclerView tab(int position, int rows) {
        // false switches pages without a scroll animation, so the page changes at once.
        pager.setCurrentItem(position, false);
        // A one-element array lets the lambda pass the list it found back out.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Fragment tab = library.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
            // While the pager is still creating the page, its fragment or view can be missing.
            // Those cases count as not ready rather than failing.
            list[0] = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.list);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows;
        });
        return list[0];
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 300 steps of 10 ms looper time, about 3 s simulated, before the final assert
        // reports the condition still false.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView only creates view holders during layout, and nothing lays it out in a test.
        // A fixed 480 by 2000 pass gives the few rows here holders. A position left outside that
        // area would have no holder and this would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(RecyclerView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Commas go only between entries: one row gives just its text, and no rows give an
            // empty string.
            out.append(i > 0 ? "," : "").append(((TextView) row(list, i).findViewById(id)).getText());
        }
        return out.toString();
    }

    /* Opens the row's menu and picks the entry shown at the given place */
    static void pickMenu(RecyclerView list, int position, int entry) {
        // Idling lets the popup appear before it is read. The entry is clicked by position and
        // also uses the position as its id.
        row(list, position).findViewById(R.id.menuimage).performClick();
        ShadowLooper.idleMainLooper();
        // The popup's content view may wrap its ListView in other views, so findListView searches
        // the tree for it.
        findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, entry, entry);
        ShadowLooper.idleMainLooper();
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // A view that is not a ViewGroup fails the loop condition at once and yields null.
        // Children are searched depth-first, and the first ListView found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the confirmation run before the caller checks lists and
        // storage.
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Drives the saved-creations screen end to end under Robolectric, with media and permissions set
 * up through the host helpers. The first test puts one indexed song in each tool's output folder
 * and opens the screen from home. It walks the pager tabs in folder order, checking that each tab
 * lists only its own folder's song, then shares the last tab's row and reads the shared content
 * URI back. The second test checks that the pager gets no adapter until the storage request is
 * answered with grants.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostMedia;
import com.bravivio.mp3alleditor.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static com.bravivio.mp3alleditor.AudioMp3EditorApplication.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationFilesActivityTest {

    @Test
    public void eachToolsFilesAreListedInItsOwnTabAndSharedByContentUri() throws Exception {
        AppHost.grantPermissions();
        HostMedia.install();
        // Makes any AsyncTask run inline on the caller's thread, so background loads are done by
        // the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Order matters: tab i is expected to hold the song put in folders[i], so this array has
        // to follow the pager's tab order.
        String[] folders = {AUDIO_CUTTER, AUDIO_MIXER, AUDIO_MERGER, AUDIO_RECORDER, AUDIO_EXTRACTOR,
                AUDIO_CONVERTER, AUDIO_OMITTER, AUDIO_SPLITTER, AUDIO_VOLUME};
        Song[] songs = new Song[folders.length];
        for (int i = 0; i < folders.length; i++) {
            // Each folder gets exactly one song, out<i>.mp3, whose id the matching tab must list
            // and nothing else.
            songs[i] = HostMedia.addSong(new File(folders[i]), "out" + i + ".mp3", 1, "Out " + i, null, null, null);
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CreationFilesActivity creations = AppSettingsActivityTest.open(home, R.id.my_creations_entry, CreationFilesActivity.class);
        ViewPager pager = creations.findViewById(R.id.MusicViewPager);
        RecyclerView list = null;
        for (int i = 0; i < folders.length; i++) {
            // Idling after each page change lets the pager attach that tab's fragment; the tag
            // below is the one FragmentPagerAdapter gives its fragments, built from the pager id
            // and the position.
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            Fragment tab = creations.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            list = tab.getView().findViewById(R.id.list);
            assertArrayEquals(new long[]{songs[i].id}, ((AllAudioAdapter) list.getAdapter()).getSongIds());
        }

        // After the loop, list belongs to the last tab, the AUDIO_VOLUME folder at index 8, so the
        // shared row is songs[8], hence out8.mp3 in the URI below.
        AudioPlayerActvityTest.pickMenu(list, 0, 5); // Share
        Intent chooser = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream extra is a file provider URI with the
        // folder name's space escaped as %20.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.bravivio.mp3alleditor.fileprovider/external/Music/Audio%20Mp3%20Editor/Volume/out8.mp3",
                String.valueOf(shared));
        try (InputStream in = creations.getContentResolver().openInputStream(shared)) { // as the receiving app does
            assertArrayEquals(Files.readAllBytes(new File(songs[8].location).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void filesLoadOnceTheUserAllowsStorage() {
        HostMedia.install();
        CreationFilesActivity creations = Robolectric.buildActivity(CreationFilesActivity.class).setup().get();
        ViewPager pager = creations.findViewById(R.id.MusicViewPager);
        assertNull(pager.getAdapter());
        ShadowActivity.PermissionsRequest asked = shadowOf(creations).getLastRequestedPermission();
        AppHost.grantPermissions();
        // Both grant results are 0, PERMISSION_GRANTED; once granted, the screen sets an adapter
        // with one page per tool folder, nine in all.
        creations.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(9, pager.getAdapter().getCount());
    }
}

/*
 * Opens the search screen in tag-edit mode over two songs. It checks that the toolbar's search
 * field filters by title ignoring case and surrounding spaces, that an empty query shows
 * everything, and that tapping a result hands that song back as the activity result.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.host.AppHost;
import com.bravivio.mp3alleditor.host.HostMedia;
import com.bravivio.mp3alleditor.models.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioSearchActivityTest {

    @Test
    public void typingFiltersByTitleAndTheTagEditorGetsThePickedSong() throws Exception {
        HostMedia.install();
        AppHost.grantPermissions();
        File music = Files.createTempDirectory("search").toFile();
        HostMedia.addSong(music, "a.mp3", 1, "Morning Song", "Ann", "Day", null);
        Song evening = HostMedia.addSong(music, "b.mp3", 1, "Evening", "Bob", "Day", null);

        // TAGEDIT_EXTRA under EXTRA selects the mode in which a tapped song becomes the activity
        // result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchActivity.class)
                .putExtra(AudioSearchActivity.EXTRA, AudioSearchActivity.TAGEDIT_EXTRA);
        AudioSearchActivity search = Robolectric.buildActivity(AudioSearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        RecyclerView list = search.findViewById(R.id.list);
        // "  EVEN" keeps only "Evening", since "Morning Song" has no "even". Matching therefore
        // ignores case and leading spaces.
        field.setQuery("  EVEN", false);
        assertEquals(1, list.getAdapter().getItemCount());
        field.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());

        field.setQuery("even", false);
        // measure(0, 0) passes UNSPECIFIED specs. The layout that follows creates the view holder
        // for position 0 so its row can be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The picked Song travels serialized under "Song" and is matched to the added one by id.
        assertEquals(evening.id, ((Song) shadowOf(search).getResultIntent().getSerializableExtra("Song")).id);
    }
}

/*
 * Lets the user find a song by title and then, depending on the EXTRA string in the launching
 * intent, play it, return it to the caller or open it in the cutter. Once storage access is
 * settled, loadEverything sets up the list and answers a search intent; every query change or
 * submit calls search, which loads all songs through SongLoader and passes those whose title
 * contains the query to ChooseAudioAdapter. The static lastQuery keeps the raw text across
 * instances, is put back into the SearchView when the menu is built, and is cleared on back or
 * when a pick leaves the screen.
 */
package com.bravivio.mp3alleditor.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.ChooseAudioAdapter;
import com.bravivio.mp3alleditor.listeners.SongClickInteface;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
    SongClickInteface{

    /**
     * Values of the EXTRA string: CUTTER_EXTRA sends a tapped song to the cutter, TAGEDIT_EXTRA
     * returns it as the result, and no value plays it.
     */
    public static final String CUTTER_EXTRA = "mp3Cutter";
    public static final String TAGEDIT_EXTRA = "Tageditor";
    public static final String EXTRA = "Extra";

    /**
     * Static, so it outlives this activity and restores the query when the screen is opened again,
     * until something sets it back to null.
     */
    private static String lastQuery;
    private ChooseAudioAdapter chooseAudioAdapter;
    private String ScreenName;//mp3cutter or tageditor!!!!
    private SearchView searchView;
    private Toolbar toolbar;
    private final List<Song> songResults = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                AudioMp3EditorUtility.changeToolbarFont(AudioSearchActivity.this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        if (AudioMp3EditorUtility.isMarshmallow())
            checkPermissionAndThenLoad();
        else
            loadEverything();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        final MenuItem folder = menu.findItem(R.id.folder);
        final MenuItem refresh = menu.findItem(R.id.refresh);

        // Only the search item is shown on this screen.
        folder.setVisible(false);
        refresh.setVisible(false);

        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);

        // setQuery with submit set to true runs the query listener, and so search, with the stored
        // text; with no stored text the field just takes focus.
        if (lastQuery != null && !lastQuery.isEmpty()){
            searchView.setQuery(lastQuery, true);
        } else {
            searchView.requestFocus();
        }

        return true;
    }

    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(READ_EXTERNAL_STORAGE) &&
                AudioMp3EditorPermission.checkAppPermission(WRITE_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            // Unlike the recorder screen, nothing loads until the callback reports a grant; a
            // refusal finishes the activity.
            AudioMp3EditorPermission.askForPermission(AudioSearchActivity.this,
                    new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                    permissionReadstorageCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void loadEverything() {
        // Null when the caller gave no EXTRA, which makes a tap play the song.
        ScreenName = getIntent().getStringExtra(EXTRA);
        final FastScrollRecyclerView recyclerView = findViewById(R.id.list);
        chooseAudioAdapter = new ChooseAudioAdapter(this, songResults);
        chooseAudioAdapter.setOnItemClickEvent(this);
        recyclerView.setAdapter(chooseAudioAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // An intent that launched the screen with a search action is answered right after the list
        // exists.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent){
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent){
        // Both the general search action and the media-search action are accepted; any other
        // intent leaves the list as it is.
        if (intent != null && (Intent.ACTION_SEARCH.equals(intent.getAction()) || MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(intent.getAction()))){
            final String query = intent.getStringExtra(SearchManager.QUERY);
            search(query);
        }
    }

    public boolean onQueryTextChange(final String newText){
        search(newText);
        return true;
    }

    public boolean onQueryTextSubmit(final String query) {
        search(query);
        searchView.clearFocus();
        return true;
    }

    public void search(final CharSequence query){
        // Trimmed and lower-cased for matching, while lastQuery keeps the raw text: typing "  Love
        // " filters on "love", matches a title such as "Lovely Day", and stores "  Love ".
        final String filterQuery = query.toString().trim().toLowerCase();
        lastQuery = query.toString();

        clearAll();

        // A blank query, including one of only spaces, shows every song instead of none.
        if (!filterQuery.isEmpty()){
            searchSongs(filterQuery);
        } else {
            if (chooseAudioAdapter != null)
                chooseAudioAdapter.setUpdatedList(SongLoader.getAllSongs(this));
        }
    }

    private void clearAll(){
        songResults.clear();
    }

    private void searchSongs(final String query){
        final ArrayList<Song> filteredSongs = new ArrayList<>();
        // Each call reloads the whole song list and scans it; songs with a null title never match.
        for (Song song : SongLoader.getAllSongs(this)) {
            if (song.title != null && song.title.toLowerCase().contains(query)) {
                filteredSongs.add(song);
            }
        }
        chooseAudioAdapter.setUpdatedList(filteredSongs);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.search:
                // Below Lollipop the menu item opens the system search dialog, and handleIntent
                // accepts the ACTION_SEARCH intents such a dialog sends; from Lollipop on, typing
                // goes through the expanded SearchView.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    onSearchRequested();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            lastQuery = null;
            // An expanded search field is collapsed instead of leaving; if searchView is still
            // null because the menu has not been built, the exception falls through to the normal
            // back.
            if (!searchView.isIconified()){
                searchView.onActionViewCollapsed();

            } else {
                super.onBackPressed();
            }
        } catch (Exception e){
            super.onBackPressed();
        }
    }

    @Override
    public void onSongListitemClicked(final Song song, final int position) {
        if(ScreenName==null){
            // With no mode set, the song is played after a 200 ms delay on the main thread: the
            // queue is cleared, the song's location opened, and playback toggled through
            // playOrPause.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.clearQueue();
                    MusicPlayer.openFile(song.location);
                    MusicPlayer.playOrPause();
                }
            }, 200);

        }else if (ScreenName.contentEquals(TAGEDIT_EXTRA)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Song", (Serializable) song);
            setResult(RESULT_OK, returnIntent);
            // lastQuery is cleared on each path that leaves the screen, so the next search screen
            // starts empty.
            lastQuery = null;
            finish();
        } else if (ScreenName.contentEquals(CUTTER_EXTRA)) {
            Intent intent = new Intent(AudioSearchActivity.this, AudioCutterActivity.class);
            // The cutter receives the song's location as text under the "key" extra.
            intent.putExtra("key", "" + song.location);
            startActivity(intent);
            lastQuery = null;
            finish();
            AudioMp3EditorApplication.editor.putBoolean(AudioMp3EditorUtility.ADD_SHOW,true);
            AudioMp3EditorApplication.editor.commit();
        }
    }
}

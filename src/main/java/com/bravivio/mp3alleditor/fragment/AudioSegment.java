/*
 * Shows all songs in a fast-scroll list, lets the user re-sort them, and reacts to playback and
 * playlist events from the host activity. onCreateView registers the fragment as the music-state
 * listener of its AudioParentActivity, so the host must be one, since the code casts to it. It
 * then starts a loadSongs task, which fetches the songs through SongLoader and builds an
 * AllAudioAdapter on a pool thread, then attaches it on the main thread. A sort menu choice saves
 * an order through PreferencesUtils and runs the task again. onMetaChanged redraws the current
 * adapter, and onPlaylistChanged passes the event on to PlaylistAudioSegment.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.listeners.MusicStateListener;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.ui.AudioParentActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.utils.PreferencesUtils;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AudioSegment extends Fragment implements MusicStateListener {
    private FastScrollRecyclerView list;

    /**
     * Built off the main thread in doInBackground and attached in onPostExecute. It is null until
     * the first load finishes, which is why onMetaChanged checks it.
     */
    private AllAudioAdapter allAudioAdapter;

    private void checkPermissionAndThenLoad() {

      if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The first load uses the pool executor, so it may run alongside other AsyncTasks.
            // reloadAdapter's execute() queues on the serial executor instead.
            new loadSongs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds only the song sort items to the menu, and super is not called here.
        inflater.inflate(R.menu.song_sort_by,menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        list = view.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        ((AudioParentActivity) getActivity())
                .setMusicStateListenerListener(this);

        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        // Permission is checked only on Marshmallow and later. Without permission, no adapter is
        // ever set.
        if (AudioMp3EditorUtility.isMarshmallow()) {

            checkPermissionAndThenLoad();
        } else {

            new loadSongs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return view;
    }

    private class loadSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... string) {
            // When the fragment is detached, the previous adapter, or null, stays in place and is
            // attached again in onPostExecute.
            if (getActivity() != null)
                allAudioAdapter = new AllAudioAdapter((AppCompatActivity) getActivity(), SongLoader.getAllSongs(getActivity()), false, false, false);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String string) {
            list.setAdapter(allAudioAdapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Does nothing. Songs are reloaded only through loadSongs.
     */
    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {
        // Calls PlaylistAudioSegment's static refresh, so playlist changes reach that list even
        // though this fragment shows songs.
        PlaylistAudioSegment.updatePlaylists();
    }

    @Override
    public void onMetaChanged() {
        // Only redraws the rows from the adapter's current data. It does not query the songs
        // again.
        if (allAudioAdapter!=null)
        allAudioAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()){
        case R.id.menu_sort_by_za:
            // Z-A sorts by title descending and A-Z by title ascending. Year and duration put the
            // newest and the longest first. Album and artist use the column's plain ascending
            // order.
            PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER+" DESC");
            reloadAdapter();
            return true;
        case R.id.menu_sort_by_az:
            PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            reloadAdapter();
            return true;
        case R.id.menu_sort_by_year:
            PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.YEAR+" DESC");
            reloadAdapter();
            return true;
        case R.id.menu_sort_by_album:
            PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.ALBUM);
            reloadAdapter();
            return true;
        case R.id.menu_sort_by_artist:
            PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.ARTIST);
            reloadAdapter();
            return true;
        case R.id.menu_sort_by_duration:
            PreferencesUtils.getInstance(getActivity()).setSongSortOrder(MediaStore.Audio.Media.DURATION+" DESC");
            reloadAdapter();
            return true;
        default:

            return super.onOptionsItemSelected(item);
    }
    }
    private void reloadAdapter(){
        // Runs on AsyncTask's serial executor, while the first load uses the pool executor, so a
        // reload is not ordered against a first load that is still running.
        new loadSongs()
                .execute("");
    }
}

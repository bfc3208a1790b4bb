/*
 * Shows the device's albums in a fast-scroll list that loads in the background. onCreateView sets
 * the shared context, styles the list and starts a loadAlbums task. Where isMarshmallow is true,
 * the task only starts once the storage permission is granted. The task builds a new
 * AllAlbumAdapter off the main thread and attaches it in onPostExecute. The options menu stores
 * the chosen album sort order in PreferencesUtils and reruns the task, while UpdateAlbumList swaps
 * new data into the existing adapter.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAlbumAdapter;
import com.bravivio.mp3alleditor.models.Album;
import com.bravivio.mp3alleditor.musicdataloaders.AlbumLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.utils.PreferencesUtils;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Shows all albums. The context, adapter and list are static so UpdateAlbumList can refresh the
 * list from outside the fragment.
 */
public class AlbumSegment extends Fragment {
    static Context context;
    static AllAlbumAdapter allAlbumAdapter;
    static ArrayList<Album> albumlist;
    private FastScrollRecyclerView list;

    /**
     * Queries albums on the calling thread and notifies the existing adapter directly. It must
     * therefore run on the main thread, after a load task has created allAlbumAdapter.
     */
    public static void UpdateAlbumList() {
        if (context != null) {
            albumlist = (ArrayList<Album>) AlbumLoader.getAllAlbums(context);
            allAlbumAdapter.setList(albumlist);
            allAlbumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks for the storage permission and then loads the albums
     */
    private void checkPermissionAndThenLoad() {
        // Without the permission no load starts here, and the list stays without an adapter.
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // READ_EXTERNAL_STORAGE permission is already granted.
            new loadAlbums().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
        }
    }

    private void reloadAdapter() {
        // Sort reloads run on the serial executor, as the first load does, so a reload's result
        // always follows the first load's.
        new loadAlbums().execute("");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu so the album sort menu is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.album_sort_by, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list, container, false);
        // Sets the static context that UpdateAlbumList checks before refreshing.
        context = getActivity();

        list = v.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Where isMarshmallow is true the load depends on the permission check. Otherwise it
        // starts at once on the serial executor.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            new loadAlbums().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);
        }
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each choice stores a MediaStore album column as the sort order, with " DESC" appended
        // for descending order, and then reloads.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.ALBUM_KEY);
                reloadAdapter();
                return true;

            case R.id.menu_sort_by_za:
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.ALBUM_KEY + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_artist:
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.ARTIST);
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_year:
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.FIRST_YEAR + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_number_of_songs:
                PreferencesUtils.getInstance(getActivity()).setAlbumSortOrder(MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
                reloadAdapter();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads albums in doInBackground and attaches the resulting adapter in onPostExecute. Each run
     * replaces the shared list and adapter.
     */
    private class loadAlbums extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // When the fragment has no activity, getActivity() is null and the previous albumlist
            // is kept.
            if (getActivity() != null)
                albumlist = (ArrayList<Album>) AlbumLoader.getAllAlbums(getActivity());
            // A new adapter is built on every run, here on the background thread. It is not
            // attached to the view until onPostExecute.
            allAlbumAdapter = new AllAlbumAdapter((AppCompatActivity) getActivity(), albumlist);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Views may only be touched on the main thread, which is where onPostExecute runs.
            list.setAdapter(allAlbumAdapter);
        }
    }
}

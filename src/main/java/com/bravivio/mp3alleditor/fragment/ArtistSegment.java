/*
 * Shows the device's artists in a fast-scroll list and lets the user re-sort them from an options
 * menu. onCreateView sets up the list and starts a loadArtists task, which reads artists through
 * ArtistLoader on a background thread and then, on the main thread, builds a new AllArtistAdapter
 * for the list. Choosing a sort item saves a sort order through PreferencesUtils and runs the task
 * again. The artist list, the context and the adapter are static. This lets UpdateArtistList
 * refresh the list from outside the fragment, but only after onCreateView has set the context and
 * a load has created the adapter.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllArtistAdapter;
import com.bravivio.mp3alleditor.models.Artist;
import com.bravivio.mp3alleditor.musicdataloaders.ArtistLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.utils.PreferencesUtils;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class ArtistSegment extends Fragment {
    private FastScrollRecyclerView list;

     /**
      * Shared by every instance of the fragment. It is written by loadArtists on its background
      * thread and by UpdateArtistList on the caller's thread.
      */
     static ArrayList<Artist> artistlist;
     /**
      * Set to the host activity in onCreateView. Until then it is null, and while it is null
      * UpdateArtistList does nothing.
      */
     static Context context;
   /**
    * Replaced each time loadArtists finishes. UpdateArtistList calls setList on it, so it must not
    * be called before the first load has finished.
    */
   public static   AllArtistAdapter mAdapter;

    /**
     * Reloads the artists on the calling thread and gives them to the existing adapter. The
     * background load instead builds a new adapter each time.
     */
    public static void UpdateArtistList() {
        if (context != null) {
            artistlist=(ArrayList<Artist>) ArtistLoader.getAllArtists(context);
            mAdapter.setList(artistlist);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the load only when read-storage permission is already granted. Otherwise nothing is
     * loaded and the list never gets an adapter.
     */
    private void checkPermissionAndThenLoad() {

    if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadArtists()
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the framework would not call onCreateOptionsMenu, and sort item taps would
        // not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.artist_sort_by,menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        // Set before any load starts, so UpdateArtistList has a context as soon as the view
        // exists.
        context = getActivity();
        list = view.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));

        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Permission is checked only on Marshmallow and later. Older versions load directly.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            new loadArtists()
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        return view;
    }


    private class loadArtists extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... string) {
            // When the fragment is detached, artistlist keeps its previous value, which may come
            // from another instance because the field is static. onPostExecute still builds an
            // adapter from that value.
            if (getActivity() != null)
                artistlist = (ArrayList<Artist>) ArtistLoader.getAllArtists(getActivity());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String string) {
            // Runs on the main thread, so it may touch the list. Each run makes a fresh adapter,
            // so a sort reload replaces the old adapter instead of updating it.
            mAdapter = new AllArtistAdapter((AppCompatActivity) getActivity(), artistlist);
            list.setAdapter(mAdapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_sort_by_az:
                // Each sort item stores an order built from a MediaStore artist column. For
                // example, the number of tracks plus " DESC" puts the artists with the most songs
                // first. A reload then applies it.
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_za:
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.DEFAULT_SORT_ORDER+" DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_number_of_songs:
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_TRACKS+" DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_number_of_albums:
                PreferencesUtils.getInstance(getActivity()).setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS+" DESC");
                reloadAdapter();
                return true;
            default:

                // Item ids not listed above are passed to the default handling.
                return super.onOptionsItemSelected(item);

        }
    }public void reloadAdapter(){
        // execute() uses AsyncTask's serial executor, as the first load does, so a reload's result
        // always follows the first load's.
        new loadArtists()
                .execute("");
    }

}

/*
 * Shows only the genres that have at least one song. onCreateView sets up the list, resets
 * FinalList and starts a loadGenres task on the pool executor. The task's background step fetches
 * all genres through GenreLoader. Its main-thread step counts each genre's songs through
 * GenreSongLoader, keeps the non-empty genres in FinalList, and attaches an AllGenreAdapter over
 * them. There is no sort menu or reload path, so the list is built once per view.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllGenreAdapter;
import com.bravivio.mp3alleditor.models.Genre;
import com.bravivio.mp3alleditor.musicdataloaders.GenreLoader;
import com.bravivio.mp3alleditor.musicdataloaders.GenreSongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GeneresSegment extends Fragment {
    private FastScrollRecyclerView list;
    private AllGenreAdapter mAdapter;
    /**
     * genreArrayList holds every genre the loader returns. FinalList holds only the genres that
     * have songs, and it is what the adapter shows.
     */
    private List<Genre> genreArrayList, FinalList;

    private void checkPermissionAndThenLoad() {

      if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadGenres()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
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
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Recreated for each view, so genres added during an earlier load in this fragment are not
        // shown twice.
        FinalList = new ArrayList<Genre>();

        // Permission is checked only on Marshmallow and later. Without it, no task runs and no
        // adapter is set.
        if (AudioMp3EditorUtility.isMarshmallow()) {

            checkPermissionAndThenLoad();
        } else {

            new loadGenres()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return view;
    }


    private class loadGenres extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... string) {
            // When the fragment is detached, genreArrayList keeps any earlier value. onPostExecute
            // checks getActivity() again before using it.
            if (getActivity() != null)
                genreArrayList = GenreLoader.getAllGenres(getActivity());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String string) {
            // When no genres were loaded, or the fragment was detached meanwhile, mAdapter is not
            // created, and the list is given a null adapter, so it shows nothing.
            if (genreArrayList != null && getActivity() != null) {
                // keep only genres that have at least one song
                for (int i = 0; i < genreArrayList.size(); i++) {
                    // This filter runs in onPostExecute, so one song-count query per genre runs on
                    // the main thread. For example, 20 genres mean 20 queries before the list
                    // appears.
                    if (GenreSongLoader.GetGenreSongCount(getActivity(), genreArrayList.get(i).genreId) != 0) {
                        FinalList.add(genreArrayList.get(i));
                    }
                }
                // A new adapter is created each run, over the filtered list only.
                mAdapter = new AllGenreAdapter(getActivity(), FinalList);
            }
            list.setAdapter(mAdapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }

}

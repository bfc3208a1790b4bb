/*
 * Shows the audio files of one folder as a vertical list. The folder path travels in the fragment
 * arguments from newInstance to onCreateView. onCreateView prepares the RecyclerView, registers
 * the fragment with its AudioParentActivity host for music-state callbacks, and starts a loadSongs
 * task. That task reads the songs off the main thread into a new AllAudioAdapter, then attaches it
 * to the list in onPostExecute. Later meta changes only redraw the rows already loaded.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.listeners.MusicStateListener;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.ui.AudioParentActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class SavedFileFragment extends Fragment implements MusicStateListener {
    private String DIR_PATH = "";
    private AllAudioAdapter allAudioAdapter;
    private RecyclerView list;

    /**
     * The path is kept in the arguments bundle under "saved_path", the key onCreateView reads
     * back.
     */
    public static SavedFileFragment newInstance(String saved_path) {
        SavedFileFragment fragment = new SavedFileFragment();
        Bundle b = new Bundle();
        b.putString("saved_path", saved_path);
        fragment.setArguments(b);
        return fragment;
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        list = view.findViewById(R.id.list);
        // A missing "saved_path" key falls back to an empty path.
        DIR_PATH = getArguments().getString("saved_path", "");
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        ((AudioParentActivity) getActivity()).setMusicStateListenerListener(this);
        // From Marshmallow on, storage access is a runtime permission, so loading waits on the
        // check below; older versions load at once.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            new loadSongs().execute("");
        }
        return view;
    }

    /**
     * Loads only when READ_EXTERNAL_STORAGE is already granted; otherwise nothing is loaded and
     * the list stays without an adapter.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadSongs().execute("");
        }
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        // The adapter exists only after a load has finished its background step, so a change that
        // arrives earlier is ignored.
        if (allAudioAdapter != null) {
            allAudioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void restartLoader() {

    }

    /**
     * Reads the folder's songs and writes the fragment's allAudioAdapter field, which
     * onPostExecute then hands to the list.
     */
    @SuppressLint("StaticFieldLeak")
    private class loadSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // If the fragment has lost its activity, no adapter is built and onPostExecute sets a
            // null adapter.
            if (getActivity() != null) {
                ArrayList<Song> songList = SongLoader.getSongListInFolder(getActivity(), DIR_PATH);
                // Reverses the order SongLoader returns, so its last song is shown first.
                Collections.reverse(songList);
                allAudioAdapter = new AllAudioAdapter((AppCompatActivity) getActivity(), songList, false, false, false);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, the only place the adapter is attached to the RecyclerView.
            list.setAdapter(allAudioAdapter);
        }

        @Override
        protected void onPreExecute() {

        }
    }
}

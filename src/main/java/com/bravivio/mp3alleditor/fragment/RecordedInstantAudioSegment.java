/*
 * Lists the audio files found in the app's recorder folder, in the reverse of the order the song
 * loader returns them. The list view and adapter are static, so the static refresh can swap the
 * adapter's data from outside. Loading starts in onCreateView, on Marshmallow-and-later only once
 * read-storage permission is granted. onMetaChanged redraws the rows when the host reports a
 * change.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.listeners.Menuclick;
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

public class RecordedInstantAudioSegment extends Fragment implements Menuclick,MusicStateListener {

    public static final int ID = 5000;
    private static RecyclerView list;
    private static AllAudioAdapter allAudioAdapter;
    private SharedPreferences preferences;
    private TextView nodata;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list, container, false);
        preferences = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
        // Padding is horizontal only, taken from the global_padding dimension, with none at top or
        // bottom.
        int side = (int) getActivity().getResources().getDimension(R.dimen.global_padding);
        view.setPadding(side, 0, side, 0);

        list = view.findViewById(R.id.list);
        BackgroundDecoration backgroundDecoration = new BackgroundDecoration(0);
        list.addItemDecoration(backgroundDecoration);
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);
        ((AudioParentActivity)getActivity()).setMusicStateListenerListener(this);

        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            // Runs on AsyncTask's default serial executor; doInBackground ignores the string
            // argument.
            new loadSongs().execute("");

        }
        return view;
    }
    /**
     * An inner class, so it can call getActivity(). When the fragment has no activity, the adapter
     * keeps its earlier value, and onPostExecute still attaches that value.
     */
    private class loadSongs extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                ArrayList<Song> songList = SongLoader.getSongListInFolder(getActivity(),AudioMp3EditorApplication.AUDIO_RECORDER);
                // Reverses the loaded list in place before the adapter receives it.
                Collections.reverse(songList);
                allAudioAdapter = new AllAudioAdapter((AppCompatActivity) getActivity(), songList,false,false,false);
            }
            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {
            list.setAdapter(allAudioAdapter);
        }
    }
    /**
     * Callers must wait until loadSongs has built the adapter, since allAudioAdapter is null
     * before then. The new list replaces the old data and the whole list is redrawn.
     */
    public static void refresh(ArrayList<Song> songs) {
        allAudioAdapter.setUpadtedList(songs);
        allAudioAdapter.notifyDataSetChanged();

    }

    /**
     * Without read-storage permission no load starts, and the list stays without an adapter.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadSongs().execute("");
        }
    }


    @Override
    public void onMetaChanged() {
        // The check covers a change reported before the background load has built the adapter.
        if (allAudioAdapter != null) {
            allAudioAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }


    /**
     * Menu clicks take no action in this fragment.
     */
    @Override
    public void clickOnmenu(String type) {

    }
}

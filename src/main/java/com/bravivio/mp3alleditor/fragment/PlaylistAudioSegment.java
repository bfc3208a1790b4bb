/*
 * Shows the device's playlists in a fast-scroll list and lets the user create a new one from a
 * dialog. The context, list view, playlist data and adapter are static so that the static
 * updatePlaylists and the static background task can reach them, which means onCreateView must run
 * first to set them. The first load runs in the background and attaches the adapter on the main
 * thread. Later reloads happen only through updatePlaylists, and only when the stored refresh flag
 * is set. Creating a playlist sets that flag, and resuming or becoming visible also calls
 * updatePlaylists.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AdapterPlaylist;
import com.bravivio.mp3alleditor.listeners.MusicStateListener;
import com.bravivio.mp3alleditor.models.Playlist;
import com.bravivio.mp3alleditor.musicdataloaders.PlaylistLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.ui.AudioParentActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Registers itself with the host activity as its music-state listener, but all three callbacks are
 * empty here.
 */
public class PlaylistAudioSegment extends Fragment implements MusicStateListener {
    /**
     * Set in onCreateView from getActivity(); updatePlaylists returns at once while it is null,
     * and the background loader reads it to build the adapter.
     */
    public static Context context;
    private static FastScrollRecyclerView list;
    /**
     * Written by both updatePlaylists and loadPlaylist; playlistcount is set to its size each time
     * it is replaced.
     */
    private static ArrayList<Playlist> playlistArrayList;
    private static AdapterPlaylist adapterPlaylist;
   /**
    * Kept in step with setUserVisibleHint: true when the tab is shown, false when hidden.
    */
   public static boolean isVisible;
    private TextView CreateNewPlayListTextView;
    private LinearLayout CreateNewPlaylistLayout;
    /**
     * Letters and digits only, at least one, so "RoadTrip2" passes while "Road Trip" fails on the
     * space.
     */
    private String regex = "^[a-zA-Z0-9]+$";

    static int playlistcount;

    /**
     * Builds a one-off dialog, checks the typed name, and creates the playlist. Any reload goes
     * through the refresh flag and updatePlaylists.
     */
    private void ShowCreatePlaylistDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);
        dialog.setContentView(R.layout.create_playlist_dialog);
        TextView CreatePLaylistLable = dialog.findViewById(R.id.CreatePLaylistLable);
        final EditText NewPlaylistNameEditText = dialog.findViewById(R.id.NewPlaylistNameEditText);
        final TextView mp3CutnameError = dialog.findViewById(R.id.mp3CutnameError);
        TextView CancelTextView = dialog.findViewById(R.id.CancelTextView);
        TextView Savetextview = dialog.findViewById(R.id.CreateTextView);

        LinearLayout Cancellayout = dialog.findViewById(R.id.CancelLayout);
        LinearLayout Savelayout = dialog.findViewById(R.id.CreateLayout);
        Cancellayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        Savelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playlistName = NewPlaylistNameEditText.getText().toString();
                // Checked before the regex so an empty name gets its own message; the regex would
                // also reject it, because "+" needs at least one character.
                if (playlistName.isEmpty()) {
                    mp3CutnameError.setText(getResources().getString(R.string.playlist_name_error));
                    return;

                } else if (!Pattern.compile(regex).matcher(playlistName).matches()) {
                    mp3CutnameError.setText(getResources().getString(R.string.playlist_valid_name_error));
                    return;

                }
                // The dialog closes before creation is tried, so after a failure the user must
                // reopen it to try again.
                dialog.dismiss();
                long id = MusicPlayer.createPlaylist(getActivity(), playlistName);
                // createPlaylist returns -1 when creation fails; any other value counts as
                // success.
                if (id != -1) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.created_audio_playlist), Toast.LENGTH_SHORT).show();
                    // The flag must be set before updatePlaylists runs, or that call returns
                    // without reloading.
                    PreferencesUtility.getInstance(getActivity()).SetPlaylistRefresh(true);
                    updatePlaylists();

                } else {
                    Toast.makeText(getActivity(), getString(R.string.unable_to_create_pl_list), Toast.LENGTH_SHORT).show();
                }


            }
        });


        AudioMp3EditorUtility.setFont(CreatePLaylistLable, "default.ttf");
        AudioMp3EditorUtility.setFont(NewPlaylistNameEditText, "light.ttf");
        AudioMp3EditorUtility.setFont(mp3CutnameError, "light.ttf");
        AudioMp3EditorUtility.setFont(CancelTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(Savetextview, "default.ttf");


        dialog.show();

    }

    /**
     * Loads only if read-storage permission is already granted; otherwise nothing is loaded here
     * and the list has no adapter.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new loadPlaylist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        list = view.findViewById(R.id.list);
        context = getActivity();
        CreateNewPlayListTextView = view.findViewById(R.id.CreateNewPlayListTextView);
        ((AudioParentActivity) getActivity()).setMusicStateListenerListener(this);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        CreateNewPlaylistLayout = view.findViewById(R.id.CreateNewPlaylistLayout);
        BackgroundDecoration backgroundDecoration = new BackgroundDecoration(0);
        list.addItemDecoration(backgroundDecoration);
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        AudioMp3EditorUtility.setFont(CreateNewPlayListTextView, "default.ttf");
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            new loadPlaylist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        CreateNewPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCreatePlaylistDialog();
            }
        });
        return view;
    }



    /**
     * Does nothing before the tab has set context, or unless the refresh flag is set. With an adapter, it reloads on the calling
     * thread and swaps the data. Without one, it starts the background load, which builds the
     * adapter. The flag is cleared at the end either way, so one request causes at most one
     * reload.
     */
    public static void updatePlaylists() {
        if (context == null) return;
        if(PreferencesUtility.getInstance(context).GetPlaylistRefresh())
        {
            if (context != null )
            {
                if (adapterPlaylist != null)
                {
                    playlistArrayList = (ArrayList<Playlist>) PlaylistLoader.getPlaylists(context,false);
                    playlistcount=playlistArrayList.size();
                    adapterPlaylist.updateDataSet(playlistArrayList);
                } else
                {
                    new loadPlaylist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        PreferencesUtility.getInstance(context).SetPlaylistRefresh(false);

    }

    @Override
    public void onMetaChanged() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the flag clear this does nothing, so returning to the screen does not always
        // reload.
        updatePlaylists();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
        isVisible = isVisibleToUser;
            updatePlaylists();
        } else {
            isVisible = false;
        }
    }

    /**
     * Static, so it holds no fragment reference and works only through the static fields.
     * doInBackground loads the playlists and builds the adapter off the main thread, and
     * onPostExecute attaches it on the main thread.
     */
    private static class loadPlaylist extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... strings) {
            // The loader gets the application context, while the adapter below gets the activity
            // context held in the static field.
            playlistArrayList = (ArrayList<Playlist>) PlaylistLoader.getPlaylists(PlaylistAudioSegment.context.getApplicationContext(), false);
            playlistcount=playlistArrayList.size();
            adapterPlaylist = new AdapterPlaylist(PlaylistAudioSegment.context, playlistArrayList);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
           // Attaches the adapter to whichever list view the latest onCreateView stored.
           list.setAdapter(adapterPlaylist);
        }
    }

}

/*
 * Dialog that adds a list of songs to one of the device's playlists. The songs travel in the
 * fragment's argument bundle as a Serializable list and are read back in onCreate. The dialog
 * lists playlists from PlaylistLoader in a RecyclerView. Tapping a playlist adds only the songs it
 * lacks, tells an AudioParentActivity host that playlists changed and sets the playlist-refresh
 * preference. If nothing is new, it shows a toast instead. Either way the dialog then dismisses.
 */
package com.bravivio.mp3alleditor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.Playlist;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.PlaylistLoader;
import com.bravivio.mp3alleditor.musicdataloaders.PlaylistSongLoader;
import com.bravivio.mp3alleditor.ui.AudioParentActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

public class AddtoPlaylistFragment extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the songs and onCreate reads them back.
     */
    private static final String SONG_ARG_ITEM = "song_add_playlist";

    private RecyclerView PlaylistRecyclerview;
    private ArrayList<Song> songs;

    /**
     * Can be called on any instance and returns a new fragment with the songs in its arguments.
     * The returned fragment carries them, not the receiver.
     */
    public AddtoPlaylistFragment newInstance(ArrayList<Song> songs) {
        AddtoPlaylistFragment fragment = new AddtoPlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable(SONG_ARG_ITEM, songs);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance, and the unchecked cast expects the stored value
        // to be an ArrayList of Song.
        songs= (ArrayList<Song>) getArguments().getSerializable(SONG_ARG_ITEM);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog =super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.add_to_playlist_dialog, null);
        PlaylistRecyclerview=view.findViewById(R.id.PlaylistRecyclerview);
        TextView DialogTitle=view.findViewById(R.id.DialogTitleTextview);
        AudioMp3EditorUtility.setFont(DialogTitle,"default.ttf");
        // Playlists are read synchronously on the main thread each time the dialog is created.
        List<Playlist> playlists= PlaylistLoader.getPlaylists(getActivity(),false);
        PlaylistAdapter adapter=new PlaylistAdapter(playlists,dialog);
        PlaylistRecyclerview.setAdapter(adapter);
        PlaylistRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

         dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Lists playlist names. Tapping a row adds the songs and dismisses the dialog.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Playlist>  playlists;
        Dialog mDialog;

        public PlaylistAdapter(List<Playlist> playlists, Dialog dialog) {
            this.playlists=playlists;
            this.mDialog=dialog;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent with attachToRoot false, so the row gets RecyclerView
            // layout params while the RecyclerView does the attaching.
            View view=inflater.inflate(R.layout.playlist_list_item, parent, false);

            return new MyViewholder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewholder viewholder=(MyViewholder)holder;
            viewholder.playlistTitle.setText(playlists.get(position).name);
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        public class MyViewholder extends RecyclerView.ViewHolder {
            TextView playlistTitle;

            public MyViewholder(View itemView) {
                super(itemView);
                    playlistTitle=itemView.findViewById(R.id.playlistTitle);
                    AudioMp3EditorUtility.setFont(playlistTitle,  "light.ttf");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each song's id is checked against the playlist; only the songs it does
                        // not hold yet are added.
                        List<Song> list = PlaylistSongLoader.getSongsInPlaylist(getActivity(), playlists.get(getAdapterPosition()).id);
                        // Starts as a copy of all the songs to add, which leaves the songs field
                        // unchanged. For example, songs with ids 1, 2 and 3 checked against a
                        // playlist holding 2 and 5 leave 1 and 3.
                        ArrayList<Song> absent = new ArrayList<>(songs);
                        for (int i = 0; i < list.size(); i++) {
                            // Walks backwards so that removing index j does not shift an unchecked
                            // song into j. Every duplicate of a matching id is removed.
                            for (int j = absent.size() - 1; j >= 0; j--) {
                                if (absent.get(j).id == list.get(i).id) absent.remove(j);
                            }

                        }
                        // Empty means every song is already in the playlist, and this includes an
                        // empty song list, which also ends in the toast.
                        boolean songcontain = absent.isEmpty();
                        if(!songcontain){
                            // The songs the playlist lacks are added to the chosen playlist.
                            MusicPlayer.addToPlaylist(getActivity(), absent, playlists.get(getAdapterPosition()).id);
                            // The host callback and refresh flag are skipped when the activity is
                            // finishing, but the songs have been added either way.
                            if (!getActivity().isFinishing() ) {
                                // Only an AudioParentActivity host gets the callback. Other hosts
                                // only get the preference flag set.
                                if(getActivity() instanceof AudioParentActivity){
                                    ((AudioParentActivity)getActivity()).onPlaylistChanged();
                                }

                                PreferencesUtility.getInstance(getActivity()).SetPlaylistRefresh(true);
                            }
                        }else{
                            Toast.makeText(getActivity(), "Song already present in Playlist", Toast.LENGTH_SHORT).show();
                        }
                        // Dismisses after either outcome, so one tap always ends the dialog.
                        dismiss();
                    }
                });
            }


        }
    }

}

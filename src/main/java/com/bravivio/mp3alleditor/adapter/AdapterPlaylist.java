/*
 * Lists playlists by name in a RecyclerView. A tap on a row loads that playlist's songs through
 * PlaylistSongLoader and shows them in a dialog that holds a second RecyclerView driven by an
 * AllAudioAdapter. The adapter reads only the list reference it holds, so updateDataSet must be
 * called with a new list for changes to show. Row clicks read that same list at the holder's
 * adapter position.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.Playlist;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.PlaylistSongLoader;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;

import java.util.ArrayList;

/**
 * Adapter for the playlist list. Tapping a row opens a dialog with the playlist's songs, listed
 * in playlist mode so that a song can be removed from it.
 */
public class AdapterPlaylist extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to AppCompatActivity when a dialog is opened, so this must be an activity context and
     * not the application's.
     */
    private Context mContext;
    private ArrayList<Playlist> playlists;

    public AdapterPlaylist(Context context, ArrayList<Playlist> playlists) {
        mContext = context;
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewholder) holder).playlistTitle.setText(playlists.get(position).name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ItemViewholder(inflater.inflate(R.layout.playlist_list_item, parent, false));
    }

    /**
     * Replaces the reference and rebinds every row at once; there is no per-item diffing, so no
     * row animations run.
     */
    public void updateDataSet(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    private void showPlaylistSongs(Playlist playlist) {
        // The dialog's list and adapter are built fresh on each tap, so the songs are read from
        // the media store again every time a playlist is opened.
        RecyclerView list = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.list, null);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        list.addItemDecoration(new DividerDecoration(mContext));
        // The loader's List is copied into the ArrayList the adapter takes. The id and name set
        // next tell the adapter which playlist its rows belong to.
        AllAudioAdapter adapter = new AllAudioAdapter((AppCompatActivity) mContext, new ArrayList<Song>(PlaylistSongLoader.getSongsInPlaylist(mContext, playlist.id)), true, false, false);
        adapter.setPlaylistId(playlist.id);
        adapter.setPlaylistName(playlist.name);
        list.setAdapter(adapter);
        new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle).setTitle(playlist.name).setView(list).show();
    }

    private class ItemViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView playlistTitle;

        /**
         * The font is applied once per holder rather than per bind, since holders are reused
         * across rows.
         */
        public ItemViewholder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            playlistTitle = itemView.findViewById(R.id.playlistTitle);
            AudioMp3EditorUtility.setFont(playlistTitle, "default.ttf");
        }

        @Override
        public void onClick(View view) {
            showPlaylistSongs(playlists.get(getAdapterPosition()));
        }
    }
}

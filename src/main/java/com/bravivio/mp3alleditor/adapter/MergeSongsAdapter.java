/*
 * Holds the songs chosen for merging and shows each with its title, short duration, artist and
 * album art. Tapping a row's cross icon removes that song and tells the RecyclerView to animate
 * the removal and rebind the rows after it. removeSongAt and addSongTo change the list without
 * notifying, so a caller that uses them must notify the adapter itself. setNewlist replaces the
 * list and redraws, and getSongAt reads the current order.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MergeSongsAdapter extends RecyclerView.Adapter<MergeSongsAdapter.ItemHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    private List<Song> arraylist;
    private AppCompatActivity mContext;

    public class ItemHolder extends RecyclerView.ViewHolder {
    	protected LinearLayout song_item;
        protected ImageView albumArt;
        protected TextView artist;
        protected TextView duration;
        protected ImageView cross_image;
        protected TextView title;
        
        public ItemHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.mergesongName);
            this.artist = itemView.findViewById(R.id.mergesongalbumname);
            this.albumArt = itemView.findViewById(R.id.mergesongImage);
            this.cross_image = itemView.findViewById(R.id.crossimage);
            this.song_item = itemView.findViewById(R.id.DetailLayout);
            AudioMp3EditorUtility.setFont(this.title, "default.ttf");
            AudioMp3EditorUtility.setFont(this.artist, "light.ttf");
        }
    }

    public MergeSongsAdapter(AppCompatActivity context, List<Song> songs) {
        this.arraylist = songs;
        this.mContext = context;
    }

    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.merge_song_item_layout, null));
    }

    public void onBindViewHolder(ItemHolder holder, final int position) {
        Song song = this.arraylist.get(position);
        holder.title.setText(song.title);
        // Duration is stored in milliseconds and divided by 1000 before formatting, so 185000 is
        // passed as 185 seconds. The artist follows a " | " separator.
        holder.artist.setText(AudioMp3EditorUtility.makeShortTimeString(this.mContext, song.duration / 1000) + " | " + song.artistName);
        Glide.with(this.mContext).load(getUri(Long.valueOf(song.id), Long.valueOf(song.albumId))).placeholder(R.drawable.ic_placeholder).animate(android.R.anim.fade_in).crossFade().into(holder.albumArt);
        holder.cross_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is the one captured at bind. notifyItemRangeChanged rebinds the
                // rows from that index onward, so their cross listeners capture their new, shifted
                // positions.
                MergeSongsAdapter.this.arraylist.remove(position);
                MergeSongsAdapter.this.notifyItemRemoved(position);
                MergeSongsAdapter.this.notifyItemRangeChanged(position, MergeSongsAdapter.this.arraylist.size());
            }
        });
    }

    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows rather than failing.
        return this.arraylist != null ? this.arraylist.size() : 0;
    }

    public void removeSongAt(int i) {
        // No notify call here; the caller must tell the adapter about the change.
        this.arraylist.remove(i);
    }

    public Song getSongAt(int i) {
        return this.arraylist.get(i);
    }

    @NonNull
    public String getSectionName(int position) {
    	// A null or empty list, or an empty title, gives "". A title starting with a digit is
    	// grouped under "#", and any other first character forms its own section.
    	if(arraylist == null || arraylist.size()==0 || this.arraylist.get(position).title.isEmpty())return "";
        // For example, "9 Lives" starts with '9' and so gives "#", while "angel" gives "a", kept
        // in its own case.
        Character ch = this.arraylist.get(position).title.charAt(0);
        if (Character.isDigit(ch.charValue())) {
            return "#";
        }
        return Character.toString(ch.charValue());
    }

    public void addSongTo(int i, Song song) {
        // Inserts at index i and shifts later songs up by one. Like removeSongAt, it does not
        // notify the adapter.
        this.arraylist.add(i, song);
    }

    public void setNewlist(ArrayList<Song> new_list) {
        this.arraylist = new_list;
        notifyDataSetChanged();
    }

    // Album art URI; without an album id the song's own artwork is used.
    public Uri getUri(Long songid, Long albumid) {
        if (albumid.longValue() < 0) {
            return Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
        }
        return ContentUris.withAppendedId(sArtworkUri, albumid.longValue());
    }
}

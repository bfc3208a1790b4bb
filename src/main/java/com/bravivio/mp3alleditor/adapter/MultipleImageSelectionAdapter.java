/*
 * A RecyclerView adapter lists songs and lets the user select several of them: tapping a row flips
 * that position's flag in a position-keyed map shared with the caller, redraws every row and
 * reports the tapped song and the selected count to the registered listener. Each row also has an
 * overflow popup to play the song next, open its artist or album, add it to a playlist, delete it
 * or share it. Deleting asks for confirmation, removes the track from the player, the play counts,
 * the recent history, MediaStore and storage, then shifts the selection map to match the shorter
 * list. setOnItemClickEvent must be called before any row is tapped, because the row click handler
 * calls the listener directly.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.AddtoPlaylistFragment;
import com.bravivio.mp3alleditor.listeners.SongClickInteface;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.provider.RecentStore;
import com.bravivio.mp3alleditor.provider.SongPlayCount;
import com.bravivio.mp3alleditor.ui.AlbumsDetailActivity;
import com.bravivio.mp3alleditor.ui.ArtistsDetailsActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing SectionedAdapter lets the fast-scroll bar ask getSectionName for a label for each
 * row.
 */
public class MultipleImageSelectionAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {

    AppCompatActivity mContext;
    List<Song> songlist;
    LayoutInflater inflater;
    SongClickInteface onRecyclerViewClick;
    DisplayMetrics displayMetrics;
    float dpHeight;
    float dpWidth;
    /**
     * Maps adapter position to true when that row is selected; the caller's map object is kept, so
     * the caller sees every change made here, and each bound position needs an entry because its
     * value is unboxed directly.
     */
    HashMap<Integer, Boolean> hashmap;
    /**
     * Keeps references to the caller's list and map rather than building its own, so both stay
     * shared with the caller.
     */
    public MultipleImageSelectionAdapter(AppCompatActivity context, List<Song> songslist, HashMap<Integer, Boolean> mapList) {
        mContext = context;
        songlist = songslist;
        displayMetrics = mContext.getResources().getDisplayMetrics();
        // Converts pixels to density-independent units by dividing by density, e.g. 1080 px at
        // density 3.0 gives 360 dp.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        hashmap = mapList;
    }

    /**
     * Only the positive button deletes; the negative one just dismisses. The position is the one
     * captured when the row was bound, which is why the whole list is rebound after each delete.
     */
    private void DeleteFile(Song s, final int position, final AppCompatActivity activity) {

        AudioMp3EditorUtility.showAlertDialog(activity,  activity.getString(R.string.delete_song),  activity.getString(R.string.delete_confirmation) + s.title + (" ?"), activity.getString(R.string.delete),  activity.getString(R.string.file_save_button_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    long[] delid = {s.id};
                    deleteTracks(activity, delid);
                    // Removes the row by the position captured at bind time and moves the later
                    // rows' selections up one key, so the map keeps one entry per position.
                    // notifyDataSetChanged then rebinds every row, so each listener picks up its
                    // shifted position.
                    songlist.remove(position);
                    // Example: with five rows and position 1 deleted, the list shrinks to four,
                    // keys 2, 3 and 4 are copied down to 1, 2 and 3, then key 4 is removed.
                    for (int i = position; i < songlist.size(); i++) {
                        hashmap.put(i, hashmap.get(i + 1));
                    }
                    hashmap.remove(songlist.size());
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Base URI for album artwork; getUri appends an album id to it.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Shows the toast before any work, then clears each id from the player state, deletes the
     * MediaStore rows and removes the files, and finally notifies media observers.
     */
    public static void deleteTracks(Context context, long[] list) {
        Toast.makeText(context, context.getString(R.string.song_delete), Toast.LENGTH_SHORT).show();
        final String[] ccols = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };
        // Builds an id list for the selection, e.g. ids {12, 40} give "_id IN (12,40)"; the same
        // clause is reused for the delete in step 2.
        String where = MediaStore.Audio.Media._ID + " IN (";
        for (int i = 0; i < list.length; i++) {
            where += list[i];
            if (i < list.length - 1) {
                where += ",";
            }
        }
        where += ")";
        // The rows are queried before step 2 deletes them, so the ids and file paths can still be
        // read from this cursor, which is walked again from the start in step 3.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ccols, where, null, null);
        if (c != null) {
            try {
                // step 1: remove selected tracks from the current playlist, the play
                // counts and the recent history
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // remove from current playlist
                    long id = c.getLong(0);
                    MusicPlayer.removeTrack(id);
                    SongPlayCount.getInstance(context).removeItem(id);
                    RecentStore.getInstance(context).removeItem(id);
                    c.moveToNext();
                }

                // step 2: remove selected tracks from the database
                context.getContentResolver().delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);

                // step 3: remove files from card
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Column 1 is DATA, the file path on storage.
                    String name = c.getString(1);
                    try {
                        if (name != null && !name.isEmpty()) {
                            File f = new File(name);
                            if (!f.delete()) {
                                Log.e("MusicUtils", "Failed to delete file " + name);
                            }
                        }
                        c.moveToNext();
                    } catch (SecurityException ex) {
                        // Advancing in both the normal and the exception path keeps one unreadable
                        // file from stalling the loop.
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }
        }
        // Notifying the root media URI tells observers of any media content to reload, then
        // MusicPlayer is told to refresh.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        MusicPlayer.refresh();
    }


    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss when there are hours; hours wrap at 24. Example:
     * 185000 ms gives "03:05", and 3725000 ms gives 1 h, 2 min, 5 s, so "01:02:05".
     */
    public String getDuration(Long time) {
        String timerString = "";


        int hours = (int) (time / 3600000 % 24);
        int minutes = (int) (time / 60000 % 60);
        int seconds = (int) (time / 1000) % 60;

        if (hours == 0) {
            timerString = String.format("%02d:%02d", minutes, seconds);
        } else if (hours != 0) {
            timerString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return timerString;
    }

    @Override
    //this method is returning the view for each item in the list
    public MultipleImageSelectionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context each time a new row view is made.
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.song_list_item, parent, false);
        return new MultipleImageSelectionAdapter.MyViewHolder(v);
    }

    @Override
    //it is called a position where we need to populate our view
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MultipleImageSelectionAdapter.MyViewHolder holder = (MultipleImageSelectionAdapter.MyViewHolder) viewHolder;
        try {

            // setting data over textviews
            holder.songName.setText(songlist.get(position).title);
            holder.artist.setText(" | " + songlist.get(position).artistName);
            holder.durattion.setText(getDuration(Long.valueOf(songlist.get(position).duration)));
            // The listener captures the bound position; flipping its flag and calling
            // notifyDataSetChanged makes every visible row repaint its background from the map.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hashmap.get(position)) {

                        hashmap.put(position, false);
                    } else {

                        hashmap.put(position, true);
                    }

                    notifyDataSetChanged();

                    // The listener receives the tapped song and how many songs are now selected,
                    // counted from the map.
                    if (songlist != null && songlist.size() > 0) {

                        ArrayList<Song> songs = getSelectedSongList();

                        onRecyclerViewClick.onSongListitemClicked(songlist.get(position), songs.size());
                    }
                }
            });

            // Both branches set a colour because holders are recycled, so a background from a
            // previously bound row must always be overwritten.
            if (hashmap.get(position)) {

                holder.parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.selected_song_back));
            } else {

                holder.parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }


            // Glide shows the placeholder until the artwork from getUri loads, then fades it in.
            Glide.with(holder.itemView.getContext())
                    .load(getUri(Long.valueOf(songlist.get(position).id), Long.valueOf(songlist.get(position).albumId)))
                    .placeholder(R.drawable.ic_placeholder)
                    .animate(android.R.anim.fade_in)
                    .crossFade()
                    .into(holder.SonginstanceArt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Opening popup menu when user taps on menu icon on list item
        holder.Songmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The loop starts at index 1, so entry 0 of the options array is not shown;
                    // each item's id equals its array index, which is what the switch cases 1 to 6
                    // match.
                    PopupMenu popup = new PopupMenu(mContext, v, Gravity.END);
                    String[] arry_queueoption = mContext.getResources().getStringArray(R.array.queue_options_song);
                    for (int i = 1; i < arry_queueoption.length; i++) {
                        popup.getMenu().add(Menu.NONE, i, i, arry_queueoption[i]);
                    }
                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                // Adds this song to play next in the queue.
                                case 1:
                                    try {
                                        long[] songId = {songlist.get(position).id};
                                        MusicPlayer.playNext(mContext, songId, -1, AudioMp3EditorUtility.IdType.NA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                case 2:
                                    try {
                                        // Opens the artist detail screen, passing the artist's id
                                        // and name as extras.
                                        Intent i = new Intent(mContext, ArtistsDetailsActivity.class);
                                        i.putExtra("artist_id", songlist.get(position).artistId);
                                        i.putExtra("artist_name", songlist.get(position).artistName);
                                        mContext.startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;

                                case 3:
                                    try {

                                        // Opens the album detail screen, passing the album's id
                                        // and name as extras.
                                        Intent a = new Intent(mContext, AlbumsDetailActivity.class);
                                        a.putExtra("album_id", songlist.get(position).albumId);
                                        a.putExtra("album_name", songlist.get(position).albumName);
                                        mContext.startActivity(a);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;

                                case 4:

                                    try {

                                        // The playlist dialog takes a list, so the single song is
                                        // wrapped in one.
                                        ArrayList<Song> songDetails = new ArrayList<>();
                                        songDetails.add(songlist.get(position));
                                        // Create an instance of the dialog fragment and show it

                                        AddtoPlaylistFragment dialog = new AddtoPlaylistFragment().newInstance(songDetails);
                                        dialog.show(mContext.getSupportFragmentManager().beginTransaction(), "dialog_playback");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        System.out.println(" Exception :" + e.getMessage());
                                    }
                                    return true;

                                case 5:

                                    try {

                                        // Passes the bound position so DeleteFile can remove the
                                        // right row and shift the selection map.
                                        DeleteFile(songlist.get(position), position, mContext);

                                    } catch (Exception e) {
                                    }
                                    return true;

                                case 6:
                                    // Share button clicked
                                    AudioMp3EditorUtility.shareTrack(mContext, songlist.get(position).id);
                                    return true;

                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                } catch (Exception e) {

                }
            }
        });
    }

    public Uri getUri(Long songId, Long albumId) {
        Uri uri;
        if(albumId < 0){
            uri = Uri.parse("content://media/external/audio/media/" +
                    songId + "/albumart");
        }else{
            uri = ContentUris.withAppendedId(sArtworkUri, albumId);
        }
        return uri;
    }

    @Override
    public int getItemCount() {
        return songlist.size();
    }

    @Override
    public long getItemId(int pos) {
        // Item ids are positions, so they change whenever rows shift after a delete.
        return pos;
    }

    @NonNull
    @Override
    //displaying the first letter over scroll bar
    public String getSectionName(int position) {
        String alphabet = "";
        try {
            if (!songlist.get(position).title.isEmpty()) {
                alphabet = songlist.get(position).title.substring(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alphabet;
    }

    public void setOnItemClickEvent(SongClickInteface listener) {
        this.onRecyclerViewClick = listener;
    }

    /**
     * Looks up the row's views once per created view and applies the regular font to the title and
     * the light font to the artist and duration.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView SonginstanceArt;
        TextView songName;
        TextView artist;
        TextView durattion;
        ImageView Songmore;
        LinearLayout parentLayout;

        public MyViewHolder(View itemView) {

            super(itemView);

            parentLayout = itemView.findViewById(R.id.parentLayout);
            songName = itemView.findViewById(R.id.songName);
            artist = itemView.findViewById(R.id.songartist);
            durattion = itemView.findViewById(R.id.songduration);
            SonginstanceArt = itemView.findViewById(R.id.songImage);
            Songmore = itemView.findViewById(R.id.menuimage);
            AudioMp3EditorUtility.setFont(songName, "default.ttf");
            AudioMp3EditorUtility.setFont(artist, "light.ttf");
            AudioMp3EditorUtility.setFont(durattion, "light.ttf");
        }


    }


    /**
     * Collects the songs whose map value is true, in the map's iteration order rather than list
     * order; each true key must be a valid position in the current list.
     */
    public ArrayList<Song> getSelectedSongList() {

        ArrayList<Song> multisongList = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : hashmap.entrySet()) {

            Integer key = entry.getKey();
            Boolean value = entry.getValue();
            if (value) {

                multisongList.add(songlist.get(key));
            }
        }

        return multisongList;
    }

    /**
     * Replaces the list and redraws it, but leaves the selection map as it is, so flags stay tied
     * to positions rather than to songs.
     */
    public void setUpdatedList(ArrayList<Song> songs)
    {
        this.songlist = songs;
        notifyDataSetChanged();
    }
}

/*
 * Lists songs in a RecyclerView with title, artist, formatted duration and album art. It
 * highlights the song that MusicPlayer reports as current and gives the fast scroller each title's
 * first letter. Three flags chosen at construction decide the row menu. Playlist mode offers every
 * option, including removal from the playlist set through setPlaylistId and setPlaylistName. Other
 * modes drop that option, and on artist or album screens they also drop the link to that same kind
 * of screen. Tapping a row plays the whole list from that row and then redraws it to move the
 * highlight. Deleting goes through a confirmation dialog into deleteTracks, which clears each
 * track from the player queue, the play-count and recent stores, the media database and storage,
 * then tells observers to reload.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.bravivio.mp3alleditor.fragment.AlbumSegment;
import com.bravivio.mp3alleditor.fragment.ArtistSegment;
import com.bravivio.mp3alleditor.fragment.PlaylistAudioSegment;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.provider.RecentStore;
import com.bravivio.mp3alleditor.provider.SongPlayCount;
import com.bravivio.mp3alleditor.ui.AlbumsDetailActivity;
import com.bravivio.mp3alleditor.ui.ArtistsDetailsActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class AllAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * An AppCompatActivity is required because the menu shows dialogs through
     * getSupportFragmentManager and starts activities.
     */
    private AppCompatActivity mContext;
    private ArrayList<Song> songArrayList;
    /**
     * Mode flags read when the menu opens. IsPlayList is tested first, then isartist before
     * isalbum, so when several are true only the first one shapes the menu.
     */
    private boolean IsPlayList = false;
    private boolean isartist = false;
    private boolean isalbum = false;
    /**
     * Read only by the playlist removal dialog; they stay 0 and null until the setters below are
     * called.
     */
    private long playlistId;
    private String playlistName;
    /**
     * Base album-art URI, to which getUri appends a non-negative album id.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    public AllAudioAdapter(AppCompatActivity Context, ArrayList<Song> songArrayList, boolean IsPlayList, boolean isartist, boolean isalbum) {
        mContext = Context;
        this.songArrayList = songArrayList;
        this.IsPlayList = IsPlayList;
        this.isartist = isartist;
        this.isalbum = isalbum;
    }

    /**
     * Splits milliseconds into seconds, minutes and hours by division and modulo, zero-padding
     * each part. 185000 gives "03:05" and 3725000 gives "01:02:05". Hours wrap at 24, and the hour
     * part appears only when it is non-zero.
     */
    public String getDuration(Long time) {
        final int sec = (int) (time / 1000) % 60;
        final int min = (int) (time / (1000 * 60) % 60);
        final int hrs = (int) (time / (1000 * 60 * 60) % 24);
        String mins = String.format("%02d", min);
        String secs = String.format("%02d", sec);
        if (hrs == 0) {
            return mins + ":" + secs;
        } else if (hrs != 0) {
            String hours = String.format("%02d", hrs);
            return hours + ":" + mins + ":" + secs;
        } else {
            return "";
        }

    }

    @Override
    public int getItemCount() {
        return songArrayList.size();
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        try {
            // The section label is the first character of the title. An empty title gives "", and
            // an exception such as one from a null title is logged and also gives "".
            return songArrayList.get(position).title.isEmpty() ? "" : songArrayList.get(position).title.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewholder itemViewholder = (ItemViewholder) holder;
        final Song s = songArrayList.get(position);
        itemViewholder.songName.setText(s.title);
        // The artist is prefixed with " | " so it reads as a continuation of the title line.
        itemViewholder.songartist.setText(" | " + s.artistName);
        // duration is boxed into a Long for getDuration, whose arithmetic treats it as
        // milliseconds.
        itemViewholder.songduration.setText(getDuration(Long.valueOf(s.duration)));


        // Both colors are set on every bind because rows are recycled: only the row whose id
        // equals the current audio id is #ffcc00, and every other row is reset to white.
        if (MusicPlayer.getCurrentAudioId() == s.id) {
            itemViewholder.songName.setTextColor(Color.parseColor("#ffcc00"));
        } else {
            itemViewholder.songName.setTextColor(Color.WHITE);
        }


        try {
            // Album art loads through Glide with a placeholder and a fade. Any exception raised
            // while starting the request is swallowed, so the rest of the row still binds.
            Glide.with(mContext).load(getUri(Long.valueOf(s.id), Long.valueOf(s.albumId))).placeholder(R.drawable.ic_placeholder).animate(android.R.anim.fade_in).crossFade().into(itemViewholder.songImage);
        } catch (Exception e) {
        }


        // The listener closes over s and position as they were at bind time, so every menu action
        // works on that song and that index.
        itemViewholder.menuimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu plyPopupMenu = new PopupMenu(mContext, v, Gravity.END);
                String menuArray[] = mContext.getResources().getStringArray(R.array.queue_options_song);
                // Menu item ids equal their index in queue_options_song, and both switches match
                // on those indexes: 0 removes from the playlist, 1 plays next, 2 opens the artist,
                // 3 the album, 4 adds to a playlist, 5 deletes and 6 shares.
                if (IsPlayList) {
                    for (int i = 0; i < menuArray.length; i++) {
                        plyPopupMenu.getMenu().add(Menu.NONE, i, i, menuArray[i]);
                    }

                    plyPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 0:
                                    // Removal runs only after the user confirms. The message names
                                    // the song and the playlist name set through setPlaylistName.
                                    AudioMp3EditorUtility.showAlertDialog(mContext,
                                            "" + mContext.getString(R.string.remove_frm_playlist),
                                            mContext.getString(R.string.remove_confirmation) + " " + s.title + " from " + playlistName + " ?",
                                            "" + mContext.getString(R.string.remove),
                                            "" + mContext.getString(R.string.file_save_button_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // The track leaves the stored playlist first, then
                                                        // the local list. The refresh flag and
                                                        // updatePlaylists make the playlist screen reload.
                                                        AudioMp3EditorUtility.removeFromPlaylist(mContext, s.id, playlistId);
                                                        songArrayList.remove(position);
                                                        // Rebinding every row also rebinds the menu
                                                        // listeners, so later rows capture their shifted
                                                        // positions.
                                                        notifyDataSetChanged();
                                                        PreferencesUtility.getInstance(mContext).SetPlaylistRefresh(true);
                                                        PlaylistAudioSegment.updatePlaylists();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                    break;
                                case 1://play next
                                    // Only this one song's id is queued to play next.
                                    MusicPlayer.playNext(mContext, new long[]{s.id}, -1, AudioMp3EditorUtility.IdType.NA);
                                    break;
                                case 2://Go to Artist
                                    Intent artistIntent = new Intent(mContext, ArtistsDetailsActivity.class);
                                    artistIntent.putExtra("artist_id", s.artistId);
                                    artistIntent.putExtra("artist_name", s.artistName);
                                    mContext.startActivity(artistIntent);
                                    break;
                                case 3://Go to Album
                                    Intent albumIntent = new Intent(mContext, AlbumsDetailActivity.class);
                                    albumIntent.putExtra("album_id", s.albumId);
                                    albumIntent.putExtra("album_name", s.albumName);
                                    mContext.startActivity(albumIntent);
                                    break;
                                case 4: //add to playlist
                                    try {
                                        ArrayList<Song> songslist = new ArrayList<>();
                                        // Takes the song at the bound position, wraps it alone in
                                        // a new list for the playlist dialog, and logs any failure
                                        // instead of throwing it.
                                        songslist.add(songArrayList.get(position));
                                        new AddtoPlaylistFragment().newInstance(songslist).show(mContext.getSupportFragmentManager().beginTransaction(), "dialog_playback");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        System.out.println(" Exception :" + e.getMessage());
                                    }
                                    break;
                                case 5://Delete
                                    // Deletion is only confirmed and carried out inside
                                    // DeleteFile; nothing is removed here.
                                    DeleteFile(s, position, mContext);
                                    break;
                                case 6://share
                                    AudioMp3EditorUtility.shareTrack(mContext, s.id);
                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });
                    plyPopupMenu.show();
                } else {
                    // Starting at 1 leaves out item 0, playlist removal, in every mode but
                    // playlist mode. Ids still equal array indexes, so the switch below uses the
                    // same numbers.
                    for (int i = 1; i < menuArray.length; i++) {
                        // On an artist screen item 2 (go to artist) is left out, and on an album
                        // screen item 3 (go to album); otherwise items 1 and up are all added.
                        if (isartist) {
                            if (i != 2) {
                                plyPopupMenu.getMenu().add(Menu.NONE, i, i, menuArray[i]);
                            }
                        } else if (isalbum) {
                            if (i != 3) {
                                plyPopupMenu.getMenu().add(Menu.NONE, i, i, menuArray[i]);
                            }
                        } else {
                            plyPopupMenu.getMenu().add(Menu.NONE, i, i, menuArray[i]);
                        }
                    }

                    plyPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // There is no case 0 here because that item is never added in this
                            // mode.
                            switch (item.getItemId()) {
                                case 1://play next
                                    MusicPlayer.playNext(mContext, new long[]{s.id}, -1, AudioMp3EditorUtility.IdType.NA);
                                    break;
                                case 2://Go to Artist
                                    Intent artistIntent = new Intent(mContext, ArtistsDetailsActivity.class);
                                    artistIntent.putExtra("artist_id", s.artistId);
                                    artistIntent.putExtra("artist_name", s.artistName);
                                    mContext.startActivity(artistIntent);
                                    break;
                                case 3://Go to Album
                                    Intent albumIntent = new Intent(mContext, AlbumsDetailActivity.class);
                                    albumIntent.putExtra("album_id", s.albumId);
                                    albumIntent.putExtra("album_name", s.albumName);
                                    mContext.startActivity(albumIntent);
                                    break;
                                case 4: //add to playlist
                                    try {
                                        ArrayList<Song> songslist = new ArrayList<>();
                                        songslist.add(songArrayList.get(position));
                                        new AddtoPlaylistFragment().newInstance(songslist).show(mContext.getSupportFragmentManager().beginTransaction(), "dialog_playback");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        System.out.println(" Exception :" + e.getMessage());
                                    }
                                    break;
                                case 5://Delete
                                    DeleteFile(s, position, mContext);
                                    break;
                                case 6://share
                                    AudioMp3EditorUtility.shareTrack(mContext, s.id);
                                    break;
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });
                    plyPopupMenu.show();
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.song_list_item, parent, false);
        return new ItemViewholder(view);
    }

    private class ItemViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView songName;
        private TextView songartist;
        private ImageView songImage;
        private ImageView menuimage;
        private TextView songduration;

        public ItemViewholder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songImage = itemView.findViewById(R.id.songImage);
            songName = itemView.findViewById(R.id.songName);
            menuimage = itemView.findViewById(R.id.menuimage);
            songartist = itemView.findViewById(R.id.songartist);
            songduration = itemView.findViewById(R.id.songduration);

            AudioMp3EditorUtility.setFont(songName, "default.ttf");
            AudioMp3EditorUtility.setFont(songartist, "light.ttf");
            AudioMp3EditorUtility.setFont(songduration, "light.ttf");
        }

        @Override
        public void onClick(View view) {
            // After 100 ms, playback starts with every song id in list order. The start index is
            // the row's adapter position, read when the runnable runs rather than at bind time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playAll(mContext, getSongIds(), getAdapterPosition(), -1, AudioMp3EditorUtility.IdType.NA, false);
                    // A further 50 ms later all rows rebind, so the highlight moves to the song
                    // MusicPlayer now reports as current.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 50);
                }
            }, 100);
        }
    }

    /**
     * The owner sets these before playlist mode is used; only the removal dialog reads them.
     */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * Swaps the list reference without notifying; the view keeps showing the old rows until a
     * notify call.
     */
    public void setUpadtedList(ArrayList<Song> songArrayList) {
        this.songArrayList = songArrayList;
    }

    /**
     * Builds the ids in list order, so index i of the result is row i. This is what lets playAll
     * start at an adapter position.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songArrayList.get(i).id;
        }
        return ret;
    }

    public Uri getUri(Long id, Long albumID) {
        String mUriAlbumsAlt = "content://media/external/audio/media/";

        if (albumID < 0) {
            return Uri.parse(mUriAlbumsAlt + id + "/albumart");
        } else {
            return ContentUris.withAppendedId(sArtworkUri,
                    albumID);
        }
    }

    /**
     * Asks for confirmation, then deletes the song from the device and from this list at the given
     * position. It also asks the playlist, artist and album screens to reload.
     */
    private void DeleteFile(final Song song, final int position, AppCompatActivity context) {
        AudioMp3EditorUtility.showAlertDialog(context, "" + context.getString(R.string.delete_song),
                context.getString(R.string.delete_confirmation) + song.title + " ?",
                "" + context.getString(R.string.delete),
                "" + context.getString(R.string.file_save_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Nothing happens when the list is already empty.
                            if (songArrayList.size() > 0) {
                                long[] ids = new long[1];
                                ids[0] = song.id;
                                deleteTracks(context, ids);
                                // The row is removed, and all rows rebound, only after
                                // deleteTracks returns.
                                songArrayList.remove(position);
                                notifyDataSetChanged();
                                //Refresh the playlist, artist and album views after the deletion
                                PreferencesUtility.getInstance(context).SetPlaylistRefresh(true);
                                PlaylistAudioSegment.updatePlaylists();
                                ArtistSegment.UpdateArtistList();
                                AlbumSegment.UpdateAlbumList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Deletes the given media ids in three ordered steps driven by one query's cursor: detach each
     * track from the player and stores, delete the database rows, then delete the files at the
     * paths the cursor returned. The same selection string serves both the query and the delete.
     */
    public static void deleteTracks(Context context, long[] list) {
        // The toast is shown before any work starts, whatever the outcome.
        Toast.makeText(context, context.getString(R.string.song_delete), Toast.LENGTH_SHORT).show();
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.MediaColumns.DATA, AudioColumns.ALBUM_ID
        };
        final StringBuilder selection = new StringBuilder();
        // For ids {5, 9} the selection becomes "_id IN (5,9)"; a comma follows every id but the
        // last.
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");
        // Only _id, the file path and the album id are fetched; the loops read column 0 as the id
        // and column 1 as the path.
        final Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection.toString(), null, null);
        if (c != null) {
            try {
                // Step 1: Remove selected tracks from the play queue and from the
                // play count and recent stores
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final long id = c.getLong(0);
                    // Each id is dropped from the play queue and from both history stores before
                    // its database row is deleted.
                    MusicPlayer.removeTrack(id);
                    SongPlayCount.getInstance(context).removeItem(id);
                    RecentStore.getInstance(context).removeItem(id);
                    c.moveToNext();
                }

                // Step 2: Remove selected tracks from the database
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(),
                        null);

                // Step 3: Remove files from card
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final String name = c.getString(1);
                    try { // File.delete can throw a security exception
                        // Null or empty paths are skipped, and a failed delete is only logged.
                        // Every branch, including the SecurityException handler, advances the
                        // cursor, so the loop always reaches the end.
                        if (name != null && !name.isEmpty()) {
                            final File f = new File(name);
                            if (!f.delete()) {
                                Log.e("MusicUtils", "Failed to delete file " + name);
                            }
                            c.moveToNext();
                        } else {
                            c.moveToNext();
                        }
                    } catch (final SecurityException ex) {
                        c.moveToNext();
                    }
                }
            } finally {
                // The cursor is closed in finally even if a step throws.
                c.close();
            }
        }

        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);

        MusicPlayer.refresh();
    }

}

/*
 * Binds a list of Song objects to rows that show title, artist, formatted duration and album art,
 * and routes each row's actions. A tap on a row goes to the SongClickInteface given to
 * setOnItemClickEvent, so that listener must be set before rows are tapped. The overflow icon
 * opens a popup menu that can play next, open the artist or album screen, add to a playlist,
 * delete or share. Deletion first asks for confirmation in DeleteFile. Then the static
 * deleteTracks clears the track from the player, play counts and recents, and removes its media
 * store row and its file, after which the adapter drops the row. setUpdatedList replaces the whole
 * list.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.format.DateUtils;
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
import java.util.List;

public class ChooseAudioAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Base URI for album art; getUri appends an album id to it.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    LayoutInflater inflater;
    AppCompatActivity mContext;
    DisplayMetrics displayMetrics;
    float dpHeight;
    float dpWidth;
    SongClickInteface onRecyclerViewClick;
    List<Song> songlist;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout parentLayout;
        TextView durattion;
        ImageView SonginstanceArt;
        ImageView Songmore;
        TextView artist;
        TextView songName;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.parentLayout);
            this.songName = itemView.findViewById(R.id.songName);
            this.artist = itemView.findViewById(R.id.songartist);
            this.durattion = itemView.findViewById(R.id.songduration);
            this.SonginstanceArt = itemView.findViewById(R.id.songImage);
            this.Songmore = itemView.findViewById(R.id.menuimage);
            AudioMp3EditorUtility.setFont(this.songName, "default.ttf");
            AudioMp3EditorUtility.setFont(this.artist, "light.ttf");
            AudioMp3EditorUtility.setFont(this.durattion, "light.ttf");
        }
    }

    public ChooseAudioAdapter(AppCompatActivity context, List<Song> songs) {
        this.mContext = context;
        this.songlist = songs;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // Screen size in density-independent pixels: a 1080 px wide screen at density 2.625 gives
        // dpWidth 1080 / 2.625, about 411.4.
        this.dpHeight = ((float) this.displayMetrics.heightPixels) / this.displayMetrics.density;
        this.dpWidth = ((float) this.displayMetrics.widthPixels) / this.displayMetrics.density;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is fetched from the parent's context on every call and kept in the field.
        this.inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = this.inflater.inflate(R.layout.song_list_item, parent, false);
        return new MyViewHolder(convertView);
    }

    public int getItemCount() {
        return this.songlist.size();
    }

    public long getItemId(int position) {
        // Item ids are row positions, not song ids, so an id belongs to a slot rather than to a
        // song when the list changes.
        return position;
    }

    /**
     * Shows a confirm dialog. On confirm it deletes the song through deleteTracks, removes the row
     * at the position captured when the menu was bound, and redraws the whole list. Cancel only
     * dismisses the dialog.
     */
    private void DeleteFile(final Song song, final int position, final AppCompatActivity activity) {
        AudioMp3EditorUtility.showAlertDialog(activity, "" + activity.getString(R.string.delete_song), activity.getString(R.string.delete_confirmation) + song.title + " ?", "" + activity.getString(R.string.delete), "" + activity.getString(R.string.file_save_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    deleteTracks(activity, new long[]{song.id});
                    // The list entry is removed only after deleteTracks returns; if deleteTracks
                    // throws, the exception is printed and the row stays in the list.
                    ChooseAudioAdapter.this.songlist.remove(position);
                    ChooseAudioAdapter.this.notifyDataSetChanged();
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
     * Removes the given tracks from the player, play counts, recents and the media store,
     * then deletes their files from storage.
     */
    public static void deleteTracks(Context context, long[] list) {
        // The toast is shown before any deletion work starts, whatever the outcome.
        Toast.makeText(context, context.getString(R.string.song_delete), Toast.LENGTH_SHORT).show();
        String[] cols = new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA, AudioColumns.ALBUM_ID};
        StringBuilder selection = new StringBuilder();
        // Builds a selection such as "_id IN (5,9)" for the ids {5, 9}. A comma follows every id
        // except the last.
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");
        // The rows are queried before the delete call, because the same cursor later supplies the
        // file paths of the rows that the delete removes.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection.toString(), null, null);
        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    long id = c.getLong(0);
                    // First pass: each found id is passed to MusicPlayer.removeTrack and removed
                    // from the SongPlayCount and RecentStore singletons before any media row is
                    // deleted.
                    MusicPlayer.removeTrack(id);
                    SongPlayCount.getInstance(context).removeItem(id);
                    RecentStore.getInstance(context).removeItem(id);
                    c.moveToNext();
                }
                // The media store delete reuses the same selection, so only ids from the given
                // array are removed.
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);
                // Second pass: the cursor is rewound and the file named in each row's data column
                // is deleted. Null or empty paths are skipped, and a failed delete is only logged.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String name = c.getString(1);
                    try {
                        if (name != null) {
                            if (!name.isEmpty()) {
                                File f = new File(name);
                                if (!f.delete()) {
                                    Log.e("MusicUtils", "Failed to delete file " + name);
                                }
                            }
                        }
                        c.moveToNext();
                    } catch (SecurityException e) {
                        c.moveToNext();
                    }
                }
            } finally {
                // The cursor is closed even if a step in either pass throws.
                c.close();
            }
        }
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        MusicPlayer.refresh();
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Text, tap handler and art are set inside one try, so an exception leaves the rest of
        // that block unbound while the overflow listener below is still attached.
        try {
            myViewHolder.songName.setText(this.songlist.get(position).title);
            // The artist name is shown with a leading " | " separator, after the title.
            myViewHolder.artist.setText(" | " + this.songlist.get(position).artistName);
            myViewHolder.durattion.setText(getDuration(Long.valueOf(this.songlist.get(position).duration)));
            myViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tap is forwarded only when the list is non-null and non-empty. The
                    // listener receives the song and its bind-time position.
                    if (ChooseAudioAdapter.this.songlist != null && ChooseAudioAdapter.this.songlist.size() > 0) {
                        ChooseAudioAdapter.this.onRecyclerViewClick.onSongListitemClicked(ChooseAudioAdapter.this.songlist.get(position), position);
                    }
                }
            });
            // Art is loaded from getUri, showing a placeholder until it arrives and then fading
            // in.
            Glide.with(holder.itemView.getContext()).load(getUri(Long.valueOf(this.songlist.get(position).id), Long.valueOf(this.songlist.get(position).albumId))).placeholder(R.drawable.ic_placeholder).animate(android.R.anim.fade_in).crossFade().into(myViewHolder.SonginstanceArt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        myViewHolder.Songmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    PopupMenu popup = new PopupMenu(ChooseAudioAdapter.this.mContext, v, Gravity.END);
                    String[] strings = ChooseAudioAdapter.this.mContext.getResources().getStringArray(R.array.queue_options_song);
                    // Menu entries start at index 1, so the array's first string is never offered.
                    // Each item's id and order equal its array index, and the switch below handles
                    // ids 1 to 6.
                    for (int i = 1; i < strings.length; i++) {
                        popup.getMenu().add(Menu.NONE, i, i, strings[i]);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            ArrayList<Song> list;
                            switch (item.getItemId()) {
                                case 1:
                                    try {
                                        // Queues this one song's id through MusicPlayer.playNext.
                                        MusicPlayer.playNext(ChooseAudioAdapter.this.mContext, new long[]{ChooseAudioAdapter.this.songlist.get(position).id}, -1, AudioMp3EditorUtility.IdType.NA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                case 2:
                                    try {
                                        Intent intent = new Intent(ChooseAudioAdapter.this.mContext, ArtistsDetailsActivity.class);
                                        intent.putExtra("artist_id", ChooseAudioAdapter.this.songlist.get(position).artistId);
                                        intent.putExtra("artist_name", ChooseAudioAdapter.this.songlist.get(position).artistName);
                                        ChooseAudioAdapter.this.mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                case 3:
                                    try {
                                        Intent intent = new Intent(ChooseAudioAdapter.this.mContext, AlbumsDetailActivity.class);
                                        intent.putExtra("album_id", ChooseAudioAdapter.this.songlist.get(position).albumId);
                                        intent.putExtra("album_name", ChooseAudioAdapter.this.songlist.get(position).albumName);
                                        ChooseAudioAdapter.this.mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                case 4:
                                    try {
                                        // The playlist dialog gets a one-song list built from this
                                        // row.
                                        list = new ArrayList();
                                        list.add(ChooseAudioAdapter.this.songlist.get(position));
                                        new AddtoPlaylistFragment().newInstance(list).show(ChooseAudioAdapter.this.mContext.getSupportFragmentManager().beginTransaction(), "dialog_playback");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        System.out.println(" Exception :" + e.getMessage());
                                    }
                                    return true;
                                case 5:
                                    try {
                                        // Deletion goes through the confirm dialog rather than
                                        // straight to deleteTracks. Any exception here is
                                        // swallowed.
                                        ChooseAudioAdapter.this.DeleteFile(ChooseAudioAdapter.this.songlist.get(position), position, ChooseAudioAdapter.this.mContext);
                                    } catch (Exception e) {
                                    }
                                    return true;
                                case 6:
                                    AudioMp3EditorUtility.shareTrack(ChooseAudioAdapter.this.mContext, ChooseAudioAdapter.this.songlist.get(position).id);
                                    return true;
                                // Any id other than 1 to 6 returns false and leaves the click
                                // unhandled.
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                } catch (Exception e) {
                }
            }
        });
    }

    // Album art URI; without an album id the song's own artwork is used.
    public Uri getUri(Long songid, Long albumid) {
        if (albumid.longValue() < 0) {
            return Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
        }
        return ContentUris.withAppendedId(sArtworkUri, albumid.longValue());
    }

    public void setOnItemClickEvent(SongClickInteface listener) {
        this.onRecyclerViewClick = listener;
    }

    @NonNull
    public String getSectionName(int position) {
        try {
            // "Yesterday" gives "Y" and an empty title gives "". Any exception, such as from an
            // out-of-range position or a null title, also gives "".
            return !this.songlist.get(position).title.isEmpty() ? this.songlist.get(position).title.substring(0, 1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setUpdatedList(ArrayList<Song> songList) {
        // Replaces the list reference and redraws every row.
        this.songlist = songList;
        notifyDataSetChanged();
    }

    public String getDuration(Long time) {
        // Splits milliseconds into clock fields. 3,725,000 ms gives seconds 3725 % 60 = 5, minutes
        // 62 % 60 = 2 and hours 1, so "01:02:05". 185,000 ms has zero hours and gives "03:05".
        int seconds = (int) (time.longValue() / 1000) % 60;
        int minutes = (int) ((time.longValue() / 60000) % 60);
        int hours = (int) ((time.longValue() / DateUtils.HOUR_IN_MILLIS) % 24);
        if (hours == 0) {
            return String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
        } else if (hours != 0) {
            return String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)});
        } else {
            return "";
        }
    }
}

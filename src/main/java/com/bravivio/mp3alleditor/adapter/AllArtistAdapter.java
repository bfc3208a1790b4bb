/*
 * Shows a list of artists in a RecyclerView. Each row has the artist's name and its album and song
 * counts, and the fast scroller gets the first letter of each name as its section label. Tapping a
 * row opens ArtistsDetailsActivity for that artist. The row's menu button builds a popup from a
 * string array; on a choice it loads every song of that artist through ArtistSongLoader, then
 * either queues them to play next or passes them to AddtoPlaylistFragment. Binding, section names
 * and clicks all read one shared list reference, which setList swaps without notifying the view.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.AddtoPlaylistFragment;
import com.bravivio.mp3alleditor.models.Artist;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.ArtistSongLoader;
import com.bravivio.mp3alleditor.ui.ArtistsDetailsActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Held as an AppCompatActivity rather than a plain Context because the menu needs
     * getSupportFragmentManager to show the playlist dialog, and the row click starts an activity
     * from it.
     */
    private AppCompatActivity mContext;
    private ArrayList<Artist> artistArrayList;


    /**
     * The list is cast to ArrayList, so a caller passing any other List implementation gets a
     * ClassCastException here; the caller's reference is kept as is.
     */
    public AllArtistAdapter(AppCompatActivity Context, List<Artist> artistArrayList) {
        mContext = Context;
        this.artistArrayList = (ArrayList<Artist>) artistArrayList;
    }


    @Override
    public int getItemCount() {
        return artistArrayList.size();
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        try {
            // The section label is the first character of the name, so "Beatles" gives "B". An
            // empty name gives "", and any exception, such as one from a null name, is logged and
            // also yields "".
            return artistArrayList.get(position).name.isEmpty() ? "" : artistArrayList.get(position).name.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewholder itemViewholder = (ItemViewholder) holder;
        final Artist artist = artistArrayList.get(position);
        itemViewholder.ArtistName.setText(artist.name);
        // With albumCount 3 and songCount 27 the label reads "3 albums   |   27 songs".
        itemViewholder.noofsongtext.setText(artist.albumCount + " albums   |   " + artist.songCount + " songs");
        // A new listener is set on every bind, so a recycled menu button refers to the artist now
        // shown in this row.
        itemViewholder.menuimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu plyPopupMenu = new PopupMenu(mContext, v, Gravity.END);
                String menuArray[] = mContext.getResources().getStringArray(R.array.artist_queue_options_menu);
                for (int i = 0; i < menuArray.length; i++) {
                    // Each item's id and order equal its index in the string array, and the switch
                    // below matches on those ids: 0 queues next, 1 adds to a playlist.
                    plyPopupMenu.getMenu().add(Menu.NONE, i, i, menuArray[i]);

                }
                plyPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The artist's songs are fetched each time an item is chosen, before the
                        // switch, and their ids are copied in order into the array that playNext
                        // receives.
                        ArrayList<Song> songs = ArtistSongLoader.getSongsForArtist(mContext, artist.id);
                        final long[] songsarr = new long[songs.size()];
                        for (int i = 0; i < songs.size(); i++) {
                            songsarr[i] = songs.get(i).id;
                        }
                        switch (item.getItemId()) {
                            case 0://play next
                                MusicPlayer.playNext(mContext, songsarr, -1, AudioMp3EditorUtility.IdType.NA);
                                break;
                            case 1://add to playlist
                                try {
                                    ArrayList<Song> songslist = new ArrayList<>();
                                    // The loaded songs are copied into a fresh list for
                                    // AddtoPlaylistFragment, and any failure while showing the
                                    // dialog is logged instead of escaping the menu callback.
                                    songslist.addAll(songs);
                                    new AddtoPlaylistFragment().newInstance(songslist).show(mContext.getSupportFragmentManager().beginTransaction(), "dialog_playback");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println(" Exception :" + e.getMessage());
                                }
                                break;
                            default:
                                // Unknown ids return false so the click counts as unhandled; both
                                // known cases return true.
                                return false;
                        }
                        return true;
                    }
                });
                plyPopupMenu.show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.artist_list_item, parent, false);
        return new ItemViewholder(view);
    }

    private class ItemViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView ArtistName;
        private ImageView ArtistImage;
        private ImageView menuimage;
        private TextView noofsongtext;

        public ItemViewholder(View itemView) {
            super(itemView);
            // The whole row is the click target; menuimage gets its own listener on each bind, so
            // a tap on the menu button is handled there instead of by the row.
            itemView.setOnClickListener(this);
            ArtistName = itemView.findViewById(R.id.ArtistName);
            ArtistImage = itemView.findViewById(R.id.ArtistImage);
            menuimage = itemView.findViewById(R.id.menuimage);
            noofsongtext = itemView.findViewById(R.id.noofsongtext);

            AudioMp3EditorUtility.setFont(ArtistName, "default.ttf");
            AudioMp3EditorUtility.setFont(noofsongtext, "light.ttf");

        }

        @Override
        public void onClick(View view) {
            // The position is read when the row is clicked, not when it was bound; a row being
            // removed or rebound has none, and its click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Intent in = new Intent(mContext, ArtistsDetailsActivity.class);
            // The details screen receives the artist under the keys "artist_id" and "artist_name".
            in.putExtra("artist_id", artistArrayList.get(getAdapterPosition()).id);
            in.putExtra("artist_name", artistArrayList.get(getAdapterPosition()).name);
            mContext.startActivity(in);

        }
    }

    /**
     * Replaces only the reference; nothing is notified here, so the rows and item count change
     * only after the caller triggers a notify.
     */
    public void setList(ArrayList<Artist> artists) {
        artistArrayList = artists;
    }
}

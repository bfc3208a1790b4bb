/*
 * Binds albums into a fast-scroll RecyclerView. Cover art for each row is fetched by Glide from
 * the Uri AudioMp3EditorUtility builds from the album id, with a placeholder shown meanwhile.
 * getSectionName feeds the letter bubble shown while fast scrolling. A tap starts
 * AlbumsDetailActivity with the album's id and title as extras. setList swaps the backing list,
 * after which the caller must notify.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.Album;
import com.bravivio.mp3alleditor.ui.AlbumsDetailActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Adapter for the album list. Each row shows the album art, title, artist and song count. Tapping
 * a row opens the album's songs.
 */
public class AllAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Kept as an activity because Glide requests are bound to it and startActivity is called on
     * it.
     */
    private AppCompatActivity mContext;
    private ArrayList<Album> albumArrayList;

    public AllAlbumAdapter(AppCompatActivity Context, ArrayList<Album> albumArrayList) {
        mContext = Context;
        this.albumArrayList = albumArrayList;
    }

    @Override
    public int getItemCount() {
        return albumArrayList.size();
    }

    @Override
    @NonNull
    public String getSectionName(int position) {
        // Gives the title's first character for the fast-scroll bubble, e.g. "Abbey Road" gives
        // "A". An empty title gives "", and any exception, such as one from a null title, also
        // gives "".
        try {
            return albumArrayList.get(position).title.isEmpty() ? "" : albumArrayList.get(position).title.substring(0, 1);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewholder itemViewholder = (ItemViewholder) holder;
        final Album album = albumArrayList.get(position);
        itemViewholder.albumTitle.setText(album.title);
        // Example: artist "X" with 12 songs shows "X   |   12 songs".
        itemViewholder.albumDetail.setText(album.artistName + "   |   " + album.songCount + " songs");
        // Any error while building the Glide request is swallowed, so one bad album still shows
        // its text.
        try {
            Glide.with(mContext).load(AudioMp3EditorUtility.getAlbumArtUri(album.id)).placeholder(R.drawable.ic_placeholder).into(itemViewholder.albumArt);
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.album_list_item, parent, false);
        return new ItemViewholder(view);
    }

    private class ItemViewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView albumTitle;
        private TextView albumDetail;
        private ImageView albumArt;

        public ItemViewholder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            albumTitle = itemView.findViewById(R.id.albumTitle);
            albumDetail = itemView.findViewById(R.id.albumDetail);
            albumArt = itemView.findViewById(R.id.albumArt);
            AudioMp3EditorUtility.setFont(albumTitle, "default.ttf");
            AudioMp3EditorUtility.setFont(albumDetail, "light.ttf");
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than captured at bind time, so it follows
            // the row the holder shows now.
            Intent in = new Intent(mContext, AlbumsDetailActivity.class);
            in.putExtra(AlbumsDetailActivity.ALBUM_EXTRA_ID, albumArrayList.get(getAdapterPosition()).id);
            in.putExtra(AlbumsDetailActivity.ALBUM_EXTRA_NAME, albumArrayList.get(getAdapterPosition()).title);
            mContext.startActivity(in);
        }
    }

    /**
     * Only the reference is replaced. The caller must call a notify method.
     */
    public void setList(ArrayList<Album> albumArrayList) {
        this.albumArrayList = albumArrayList;
    }
}

/*
 * Backs a fast-scroll RecyclerView of Video items. Each row shows the title, a formatted duration
 * and a thumbnail decoded from the video file by Glide, plus an overflow menu to share or delete
 * that video. The list passed to the constructor is held by reference, not copied. Binding, menus,
 * section labels and clicks all read it by position. Row taps reach the VideoClickInteface set
 * through setInterface, but only when the adapter was built with isfromList true.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.listeners.VideoClickInteface;
import com.bravivio.mp3alleditor.models.Video;
import com.bravivio.mp3alleditor.ui.VideoPickerActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPickerAdapter extends RecyclerView.Adapter<VideoPickerAdapter.ItemHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Receiver for row taps. It stays null until setInterface is called, so setInterface must run
     * before any tap on an adapter built with isfromList true.
     */
    VideoClickInteface mInterface;
    private AppCompatActivity mContext;
    private Boolean isfromList;
    private List<Video> arraylist;

    public VideoPickerAdapter(AppCompatActivity context, List<Video> arraylist, boolean isfromList) {
        this.arraylist = arraylist;
        this.mContext = context;
        this.isfromList = isfromList;
    }


    /**
     * Builds a fresh PopupMenu from R.menu.popup_video on every tap of the row's menu icon. The
     * position captured at bind time picks which video is shared or deleted.
     */
    private void setOnPopupMenuListener(final ItemHolder holder, final int position) {
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.popup_song_share:
                                shareVideo(arraylist.get(position).get_data());
                                break;

                            case R.id.popup_song_delete:
                                // The list is cast to ArrayList and passed along with this adapter
                                // and the position. The constructor's list must therefore be an
                                // ArrayList, or the cast throws ClassCastException.
                                AudioMp3EditorUtility.showDeleteVideoDialog(mContext, (ArrayList<Video>) arraylist, arraylist.get(position).get_display_name(), VideoPickerAdapter.this, position);
                                break;

                        }

                        return false;
                    }
                });

                popupMenu.inflate(R.menu.popup_video);

                popupMenu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return arraylist != null ? arraylist.size() : 0;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the title's first character, so "Holiday clip" gives "H".
        // Titles must be non-empty, since substring(0, 1) on an empty title throws.
        return arraylist.get(position).title.substring(0, 1);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        Video item = arraylist.get(position);
        holder.title.setText(item.title);
        // The duration is divided by 1000 before formatting, so a value of 125000 is passed on as
        // 125.
        holder.video_duration.setText(AudioMp3EditorUtility.makeShortTimeString(mContext, item.duration / 1000L));
        // The decoder reuses bitmaps from Glide's shared pool and prefers full ARGB_8888 colour.
        // It is built on every bind and serves as this request's video decoder.
        BitmapPool pool = Glide.get(mContext).getBitmapPool();
        VideoBitmapDecoder videoDecoder = new VideoBitmapDecoder(8000000);
        FileDescriptorBitmapDecoder decoder = new FileDescriptorBitmapDecoder(videoDecoder, pool, DecodeFormat.PREFER_ARGB_8888);

        // The file path is decoded as a bitmap through the video decoder at a requested 500 by
        // 500. The same placeholder drawable shows while loading and again if decoding fails.
        Glide.with(mContext).load(item._data)
                .asBitmap()
                .error(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                .placeholder(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                .override(500,500)
                .videoDecoder(decoder)
                .into(holder.albumArt);

        // Set again on every bind because holders are recycled, so the menu acts on the row's
        // current position.
        setOnPopupMenuListener(holder, position);

    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video, null);
        return new ItemHolder(view);
    }

    public void setInterface(VideoPickerActivity videoPicker) {
        mInterface = videoPicker;

    }

    /**
     * Shares the file at path through the system chooser. Any exception, such as a path that
     * FileProvider cannot map, is caught and dropped, so no chooser appears.
     */
    public void shareVideo(String path) {
        try {
            Uri contentUri;
            // Below Android N a file Uri is shared. From N on, file URIs cannot leave the app,
            // so a FileProvider content URI is used. Its authority must match the
            // "<package>.provider" provider in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                contentUri = android.net.Uri.fromFile(new File(path));
            } else {
                contentUri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getPackageName() + ".provider", new File(path));
            }
            Intent shareIntent = new Intent(
                    Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("video/*");
            // Grants the receiving app read access to the content URI. Without it, the receiver
            // could not open a FileProvider URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.mContext.startActivity(Intent.createChooser(shareIntent, this.mContext.getString(R.string.share_text)));
        } catch (Exception e) {
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title, video_duration;
        protected ImageView albumArt, popupMenu;

        public ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_title);
            video_duration = itemView.findViewById(R.id.video_duration);
            albumArt = itemView.findViewById(R.id.albumArt);
            popupMenu = itemView.findViewById(R.id.popup_menu);
            AudioMp3EditorUtility.setFont(title, "default.ttf");
            AudioMp3EditorUtility.setFont(video_duration, "light.ttf");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition is read at tap time, so the item's current position is reported
            // even after rows move.
            if (isfromList) {
                mInterface.onVideoListitemClicked(arraylist.get(getAdapterPosition()), getAdapterPosition());
            }

        }
    }
}

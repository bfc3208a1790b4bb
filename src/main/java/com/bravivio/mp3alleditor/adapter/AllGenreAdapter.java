/*
 * Shows a list of Genre objects in a fast-scroll RecyclerView, one row per genre with its name in
 * a custom font. Each row's tap handler is set once, when the holder is created. On a tap it looks
 * up the genre at the row's current adapter position and starts GenreDetailActivity with that
 * genre's id and name. The adapter keeps the caller's list by reference, so later changes to it
 * show up once the adapter is notified.
 */
package com.bravivio.mp3alleditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.Genre;
import com.bravivio.mp3alleditor.ui.GenreDetailActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class AllGenreAdapter extends RecyclerView.Adapter<AllGenreAdapter.MyViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private List<Genre> genreList;
    private Context mContext;

    public AllGenreAdapter(Context mContext, List<Genre> genreList) {
        this.mContext = mContext;
        this.genreList = genreList;
    }

    public int getItemCount() {
        return this.genreList.size();
    }

    @NonNull
    public String getSectionName(int position) {
        try {
            // The fast-scroll bubble shows the first character of the genre name, so "Rock" gives
            // "R". An empty name gives "", and any exception, such as from a null name, also falls
            // back to "".
            return !this.genreList.get(position).genrename.isEmpty() ? this.genreList.get(position).genrename.substring(0, 1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        Genre genre = this.genreList.get(position);
        holder.genrename.setText(genre.genrename);
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.instance_genre, parent, false);
        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView genrename;

        public MyViewHolder(View view) {
            super(view);
            this.genrename = view.findViewById(R.id.instanceTitle);
            AudioMp3EditorUtility.setFont(this.genrename, "default.ttf");
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(AllGenreAdapter.this.mContext, GenreDetailActivity.class);
                    // The position is read at tap time rather than captured at bind, so a recycled
                    // holder opens the genre it now shows. The id and name are sent under the keys
                    // "artist_id" and "artist_name".
                    intent.putExtra("artist_id", AllGenreAdapter.this.genreList.get(MyViewHolder.this.getAdapterPosition()).genreId);
                    intent.putExtra("artist_name", AllGenreAdapter.this.genreList.get(MyViewHolder.this.getAdapterPosition()).genrename);
                    AllGenreAdapter.this.mContext.startActivity(intent);
                }
            });
        }
    }
}

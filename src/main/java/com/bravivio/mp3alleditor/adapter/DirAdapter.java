/*
 * Shows folders from a map of folder name to folder path in a fast-scroll RecyclerView, one row
 * per map entry. Row order is the iteration order of the map's key set. Both onBindViewHolder and
 * getSectionName rebuild that key set into a list on each call, so a given position reaches the
 * same key in both. A tapped row starts AudioDirDetailActivity with the name and path that its
 * text views currently show.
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
import com.bravivio.mp3alleditor.ui.AudioDirDetailActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private String clickedfolder;
    private Set keys;
    private Map<String, String> folderPaths;
    private Context mContext;

    public class MyFolderViewHolder extends RecyclerView.ViewHolder {
        private TextView FolderName;
        private TextView FolderPath;
        public MyFolderViewHolder(final View itemView) {
            super(itemView);
            FolderName = itemView.findViewById(R.id.FolderName);
            FolderPath = itemView.findViewById(R.id.FolderPath);
            AudioMp3EditorUtility.setFont(FolderName, "default.ttf");
            AudioMp3EditorUtility.setFont(FolderPath, "light.ttf");
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(), AudioDirDetailActivity.class);
                    // The extras are taken from the displayed text, so they always match what the
                    // holder was last bound to.
                    intent.putExtra("folder_name", FolderName.getText().toString());
                    intent.putExtra("folder_path", FolderPath.getText().toString());
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    public DirAdapter(Context mContext, Map<String, String> folderPaths) {
        this.folderPaths = folderPaths;
        this.mContext = mContext;
    }

    public int getItemCount() {
        return this.folderPaths.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The key set is copied into a fresh list on every bind so an entry can be reached by
        // index, because the map itself has no positions.
        this.keys = this.folderPaths.keySet();
        MyFolderViewHolder myViewHolder = (MyFolderViewHolder) holder;
        List listOfKeys = new ArrayList();
        listOfKeys.addAll(this.keys);
        // Both texts are read at position, whatever the loop index. The name is the key and the
        // path is the value mapped to it.
        for (int i = 0; i < listOfKeys.size(); i++) {
            myViewHolder.FolderName.setText((CharSequence) listOfKeys.get(position));
            myViewHolder.FolderPath.setText(this.folderPaths.get(listOfKeys.get(position).toString()));
        }
    }

    @NonNull
    public String getSectionName(int position) {
        this.keys = this.folderPaths.keySet();
        List listOfKeys = new ArrayList();
        listOfKeys.addAll(this.keys);
        try {
            // A folder key "Music" gives "M". An empty key, or any exception such as from an
            // out-of-range position, gives "".
            return !((String) listOfKeys.get(position)).isEmpty() ? ((String) listOfKeys.get(position)).substring(0, 1) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.folder_list_item, parent, false);
        return new MyFolderViewHolder(itemView);
    }
}

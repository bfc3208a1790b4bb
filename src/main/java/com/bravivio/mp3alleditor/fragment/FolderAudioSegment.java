/*
 * Lists the folders that hold audio files, found by scanning the MediaStore external audio table
 * when the view is created. loaddata runs the query on the main thread and keeps only rows whose
 * file path ends in one of six audio extensions. For each kept file it records the parent folder,
 * keyed by the folder's last path segment, and then hands the map to a DirAdapter. There is no
 * background task and no sort menu. On Marshmallow or later without read-storage permission,
 * nothing is loaded and the list has no adapter.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.DirAdapter;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.HashMap;

public class FolderAudioSegment extends Fragment {
    private FastScrollRecyclerView list;

    // folder name -> folder path
    HashMap<String, String> map = new HashMap<>();

    private void checkPermissionAndThenLoad() {

    if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loaddata();
        }
    }

    /**
     * Queries all columns with no filter and no order. With a null cursor or no rows, the list
     * still gets a DirAdapter over the map's current contents.
     */
    private void loaddata() {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = cr.query(uri, null,
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String data;
                String parent;
                // Looked up once before the loop, because the column position is the same for
                // every row.
                int dataColumn =
                        cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                do {
                    data = cursor.getString(dataColumn);
                    // The extension match is case-sensitive, so a file named song.MP3 is skipped.
                    if (data != null && !data.isEmpty() && (data.endsWith(".mp3") || data.endsWith(".mp4") || data.endsWith(".m4a") || data.endsWith(".aac") || data.endsWith(".ogg") || data.endsWith(".wav"))) {
                        parent = new File(data).getParent();
                        // Keeps only the last segment of the parent path, so /storage/music/Rock
                        // becomes Rock. Two folders with the same last name share one key, and the
                        // later row's path replaces the earlier one.
                        parent = parent.substring(parent.lastIndexOf("/") + 1);

                        map.put(parent, new File(data).getParent());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // map is a field that is never cleared. If the view is recreated on the same fragment, the
        // old entries stay and new ones are added to them.
        list.setAdapter(new DirAdapter(getActivity(), map));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        list = view.findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(getActivity()));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(mLayoutManager);

        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));

        // Permission is checked only on Marshmallow and later. Older versions scan directly.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {

            loaddata();
        }
        return view;
    }



}

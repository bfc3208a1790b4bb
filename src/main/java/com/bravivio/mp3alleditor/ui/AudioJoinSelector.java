/*
 * Lets the user pick songs to join and returns them to the calling screen, either as one song
 * under the extra "Song" or as the adapter's selected list under the same key. Loading starts in
 * onCreate, waits for storage permission on Marshmallow and later, and fills a fast-scroll list
 * from SongLoader that search() rebuilds as the query changes. The query is kept in the static
 * lastQuery, which is restored when the menu is built and cleared on back or home. A per-song
 * bottom sheet drives a preview: play, PausePlayer, the isPause flag, the one-second onEverySecond
 * timer and the focus listener all share the player field.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.MultipleImageSelectionAdapter;
import com.bravivio.mp3alleditor.listeners.SongClickInteface;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.provider.RecentStore;
import com.bravivio.mp3alleditor.provider.SongPlayCount;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.nbsp.materialfilepicker.Mp3AllFilePicker;
import com.nbsp.materialfilepicker.ui.Constant;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * onPrepared starts the preview player that play() prepares, and onSongListitemClicked receives
 * clicks from the list adapter that SetAdapter registers.
 */
public class AudioJoinSelector extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SongClickInteface {
    /**
     * Request code for the external file picker; onActivityResult matches it and also requires
     * RESULT_OK before reading the chosen path.
     */
    public static final int FILE_PICKER_REQUEST_CODE = 1;
    /**
     * Request code for the media scanner screen; on return, onActivityResult runs the current
     * search again whatever the result code.
     */
    private static final int SCAN_REQUEST_CODE = 2;
    private LinearLayout add_audio_btn;
    TextView add_audio_title_text;
    TextView song_count_text;
    /**
     * Replaced on every SetAdapter call, so the add button and DeleteFile always act on the list
     * shown last.
     */
    private MultipleImageSelectionAdapter adapter;
    private SearchView searchView;
    private Toolbar toolbar;
    private MediaPlayer player;
    private ImageView PlayPauseImageView;
    private SeekBar PreviewSeekbar;
    /**
     * Set to true only by PausePlayer and cleared by play and by resuming, so the play button can
     * tell a paused player, which resumes in place, from a stopped one, which plays again from the
     * start.
     */
    private boolean isPause;
    /**
     * Full song list loaded in loadEverything; DeleteFile removes deleted songs from it by id.
     */
    private List<Song> songlist;
    private LinearLayout TagEdiFirstAdLayout;
    private AdView adView;
    private FastScrollRecyclerView songListView;
    /**
     * Search hits; searchSongs replaces this list, clearAll empties it, and DeleteFile removes
     * entries by position while it holds any.
     */
    private List<Song> songResults = new ArrayList<>();
    /**
     * A grant continues into loadEverything and a refusal closes the screen, so the list is never
     * shown without storage access.
     */
    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            AudioJoinSelector.this.loadEverything();
        }

        @Override
        public void permissionRefused() {
            AudioJoinSelector.this.finish();
        }
    };
    /**
     * Only a permanent loss of focus pauses the preview; gain and both transient losses leave
     * playback as it is.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            AudioManager am = (AudioManager) AudioJoinSelector.this
                    .getSystemService(Context.AUDIO_SERVICE);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player != null) {
                        PausePlayer();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                    break;


                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };

    /**
     * Static, so it outlives this activity instance: onCreateOptionsMenu restores it into the
     * search view, and back or home sets it to null so the next visit opens with an empty query.
     */
    private static String lastQuery;
    /**
     * While the player is playing, the timer posts itself again one second later and moves the
     * seekbar to the current position, on the same scale as the song duration set as its maximum.
     * Once the player is paused or stopped, the chain ends at the next tick.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (player.isPlaying()) {
                    PreviewSeekbar.postDelayed(onEverySecond, 1000);
                    PreviewSeekbar.setProgress(player.getCurrentPosition());
                } else {
                    PreviewSeekbar.removeCallbacks(onEverySecond);
                }
            }
        }
    };

    /**
     * After the user confirms, deleteTracks removes the song from the media store and disk. The
     * song is then dropped from the static merge list of AudioJoinerActivity, whose adapter is
     * notified, and from this screen's lists. Any exception is printed and the remaining steps are
     * skipped.
     */
    private void DeleteFile(final Song mp3Song, final int position) {
        AudioMp3EditorUtility.showAlertDialog(AudioJoinSelector.this, "" + getString(R.string.delete_song),
                getString(R.string.delete_confirmation) + mp3Song.title + " ?",
                "" + getString(R.string.delete), "" + getString(R.string.file_save_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AudioJoinSelector.deleteTracks(AudioJoinSelector.this, new long[]{mp3Song.id});
                            // The merge list is shared through static fields of
                            // AudioJoinerActivity; it can be null when that screen holds no list
                            // yet.
                            if (AudioJoinerActivity.MergeSongArrayList != null) {
                                for (int i = 0; i < AudioJoinerActivity.MergeSongArrayList.size(); i++) {
                                    if (AudioJoinerActivity.MergeSongArrayList.get(i).id == mp3Song.id) {
                                        AudioJoinerActivity.MergeSongArrayList.remove(AudioJoinerActivity.MergeSongArrayList.get(i));
                                        AudioJoinerActivity.adapter.notifyItemRemoved(i);
                                        AudioJoinerActivity.adapter.notifyItemRangeChanged(position, AudioJoinerActivity.MergeSongArrayList.size());
                                    }
                                }
                            }
                            // position indexes the list the sheet was opened from, which is the
                            // search result list while one is present, so the full list drops the
                            // song by its id.
                            for (int i = songlist.size() - 1; i >= 0; i--) {
                                if (songlist.get(i).id == mp3Song.id)
                                    songlist.remove(i);
                            }
                            // An empty result list means the sheet was opened from the full list,
                            // which the loop above has already updated by id.
                            if (songResults != null && songResults.size() != 0)
                                songResults.remove(position);
                            // A full refresh is used because the adapter may hold either songlist
                            // or songResults, and both may have changed.
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Sets isPause before pausing, so the next tap on the play button calls start() instead of
     * building a new player.
     */
    private void PausePlayer() {
        if (player != null) {
            isPause = true;
            player.pause();
        }
    }

    /**
     * Builds a bottom sheet of actions for one song. The shared PlayPauseImageView and
     * PreviewSeekbar fields are pointed at this sheet's views, so play() and the timer update the
     * sheet that is open. Any exception while wiring the sheet is swallowed, which can leave some
     * actions without listeners.
     */
    private void ShowBottomSheet(final Song song, final int position) {
        try {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(AudioJoinSelector.this);
            View sheetView = getLayoutInflater().inflate(R.layout.bottomsheetview, null);
            mBottomSheetDialog.setContentView(sheetView);
            final TextView SongNameTextView = mBottomSheetDialog.findViewById(R.id.SongNameTextView);
            final TextView AddInListTextView = mBottomSheetDialog.findViewById(R.id.AddInListTextView);
            final TextView PlayPreviewTextView = mBottomSheetDialog.findViewById(R.id.PlayPreviewTextView);
            final TextView ShareTextView = mBottomSheetDialog.findViewById(R.id.ShareTextView);
            final TextView DetailInfoTextView = mBottomSheetDialog.findViewById(R.id.DetailInfoTextView);
            final TextView DeleteTextView = mBottomSheetDialog.findViewById(R.id.DeleteTextView);
            final LinearLayout previewLayout = mBottomSheetDialog.findViewById(R.id.PreViewLayout);
            PlayPauseImageView = mBottomSheetDialog.findViewById(R.id.PlayPauseImageview);
            PreviewSeekbar = mBottomSheetDialog.findViewById(R.id.SeekBarPreview);

            AudioMp3EditorUtility.setFont(SongNameTextView, "default.ttf");
            AudioMp3EditorUtility.setFont(AddInListTextView, "default.ttf");
            AudioMp3EditorUtility.setFont(PlayPreviewTextView, "default.ttf");
            AudioMp3EditorUtility.setFont(ShareTextView, "default.ttf");
            AudioMp3EditorUtility.setFont(DetailInfoTextView, "default.ttf");
            AudioMp3EditorUtility.setFont(DeleteTextView, "default.ttf");

            mBottomSheetDialog.show();

            SongNameTextView.setText(song.title);
            // Returns just this song as a Parcelable and closes the screen, unlike the add button,
            // which returns the whole selection.
            AddInListTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
                        mBottomSheetDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("Song", (Parcelable) song);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // The preview layout doubles as the on/off state. Showing it resets the seekbar to
            // zero with the song duration as maximum, restarts the timer and plays from the start.
            // Hiding it stops the player without releasing it, and the next play() releases it.
            if (PlayPreviewTextView != null) {
                PlayPreviewTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (previewLayout.getVisibility() == View.GONE) {
                            previewLayout.setVisibility(View.VISIBLE);
                            // Removing any pending tick first keeps a single timer chain running,
                            // even after repeated taps.
                            PreviewSeekbar.removeCallbacks(onEverySecond);
                            PreviewSeekbar.postDelayed(onEverySecond, 1000);
                            PreviewSeekbar.setProgress(0);
                            PreviewSeekbar.setMax(song.duration);
                            play(song);
                        } else {
                            previewLayout.setVisibility(View.GONE);
                            PreviewSeekbar.removeCallbacks(onEverySecond);
                            if (player != null)
                                player.stop();
                        }
                    }
                });
            }
            ShareTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
                        mBottomSheetDialog.dismiss();
                    AudioMp3EditorUtility.shareTrack(AudioJoinSelector.this, song.id);
                }
            });
            DetailInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
                        mBottomSheetDialog.dismiss();
                    showSongInformation(song);
                }
            });
            DeleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
                        mBottomSheetDialog.dismiss();
                    DeleteFile(song, position);
                }
            });

            // Three cases: paused resumes in place and restarts the timer, playing pauses and
            // shows the play icon, and stopped or no player at all plays the song again from the
            // start.
            PlayPauseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isPlayerPause()) {
                        if (player != null) {
                            if (player.isPlaying()) {
                                PausePlayer();
                                PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
                            } else {
                                play(song);
                            }
                        } else {
                            play(song);
                        }
                    } else if (player != null) {
                        player.start();
                        isPause = false;
                        PreviewSeekbar.postDelayed(onEverySecond, 1000);
                        PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
                    }
                }
            });

            // Stops playback and the timer when the sheet closes in any way, releases the player and
            // gives the audio focus back, so the preview never outlives its sheet.
            mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PreviewSeekbar.removeCallbacks(onEverySecond);
                    if (player != null) {
                        player.stop();
                        player.release();
                        player = null;
                    }
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
                }
            });

            // Only drags by the user seek; the timer's own setProgress calls arrive with fromUser
            // false, so they never seek the player.
            PreviewSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (player != null) {
                            player.seekTo(progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Both read and write storage must be granted; otherwise the permission helper asks for both
     * and permissionReadstorageCallback decides whether to load or to close.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&

                (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            //Do the stuff that requires permission...
            loadEverything();
        } else {
            AudioMp3EditorPermission.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
        }
    }

    /**
     * Only the search results are cleared; the adapter keeps its list until SetAdapter replaces
     * it.
     */
    private void clearAll() {
        songResults.clear();
    }

    /**
     * Builds a selection such as "_id IN (5,9)" for ids {5, 9}, then queries the matching audio
     * rows. Each id is removed from the player queue, play counts and recent list. The rows are
     * deleted, and then the files at their DATA paths. Last, media observers are notified and the
     * player is refreshed. With no matching rows, both loops end at once, but notify and refresh
     * still run.
     */
    public static void deleteTracks(Context context, long[] list) {
        final String[] projection = new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID};
        final StringBuilder selection = new StringBuilder();
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");
        final Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(), null, null);
        if (c != null) {
            try {
                // First pass reads column 0, the _ID, to clear the app's own stores before the
                // rows go away.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final long id = c.getLong(0);
                    MusicPlayer.removeTrack(id);
                    SongPlayCount.getInstance(context).removeItem(id);
                    RecentStore.getInstance(context).removeItem(id);
                    c.moveToNext();
                }
                // Deletes the media store rows with the same selection used for the query.
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);

                // Rewinds the cursor fetched before the delete, so the paths in column 1 can still
                // be read for the file deletions.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final String name = c.getString(1);
                    try { // File.delete can throw a security exception
                        if (name != null && !name.isEmpty()) {
                            final File f = new File(name);
                            if (!f.delete()) {
                                Log.e("MusicUtils", "Failed to delete file " + name);
                            }
                        }
                        // The cursor advances in both the normal and the SecurityException branch,
                        // so one refused file cannot stall the loop.
                        c.moveToNext();
                    } catch (final SecurityException ex) {
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }
        }
        // Tells observers of the whole media provider that its contents changed.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        MusicPlayer.refresh();
    }

    /**
     * Sums file lengths recursively through directories; a plain file returns its own length.
     * Example: a folder holding files of 100 and 300 bytes returns 400.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                size += getFolderSize(child);
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * Creates the preview player. On KitKat and later, reflection builds a hidden
     * SubtitleController, stores a new Handler in its mHandler field and attaches it with
     * setSubtitleAnchor. Any failure in these steps still returns the plain player.
     */
    private MediaPlayer getMediaplayer() {
        MediaPlayer mplayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return mplayer;
        }
        try {
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

            Constructor constructor = cSubtitleController.getConstructor(new Class[]{
                    Context.class, cMediaTimeProvider, iSubtitleControllerListener});

            // The context is this activity; the time provider and listener arguments are null.
            Object subtitleInstance = constructor.newInstance(this, null, null);

            Field f = cSubtitleController.getDeclaredField("mHandler");

            f.setAccessible(true);
            try {
                // The Handler binds to the looper of the calling thread, which is the UI thread
                // when called from play().
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return mplayer;
            } finally {
                // The accessible flag is reset in finally, whether the set succeeds or fails.
                f.setAccessible(false);
            }

            Method setsubtitleanchor = mplayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

            setsubtitleanchor.invoke(mplayer, subtitleInstance, null);
        } catch (Exception e) {
        }
        return mplayer;
    }

    private boolean isPlayerPause() {
        return isPause;
    }

    /**
     * Binds the list view, loads every song, and sets the layout manager, divider and fast-scroll
     * colours before the adapter is attached. Any exception is swallowed, which leaves the list
     * empty and songlist possibly null.
     */
    private void loadEverything() {
        try {
            songListView = findViewById(R.id.DialogSongListView);
            songlist = SongLoader.getAllSongs(AudioJoinSelector.this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AudioJoinSelector.this);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            DividerDecoration divider = new DividerDecoration(AudioJoinSelector.this);
            songListView.addItemDecoration(divider);
            songListView.setLayoutManager(linearLayoutManager);
            songListView.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
            songListView.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
            SetAdapter(songlist);
        } catch (Exception e) {
        }
    }

    /**
     * The filter accepts names ending in mp3, wav or aac, in any letter case because of (?i):
     * "Track.MP3" matches and "Track.ogg" does not. Hidden files are not listed, and the result
     * returns to onActivityResult.
     */
    private void openFilePicker() {
        new Mp3AllFilePicker()
                .withActivity(AudioJoinSelector.this)
                .withFilter(Pattern.compile(".*\\.(?i)(mp3|wav|aac)$"))
                .withRequestCode(FILE_PICKER_REQUEST_CODE)
                .withHiddenFiles(false)
                .withTitle(getString(R.string.app_name))
                .start();
    }

    /**
     * Reloads every song on each call and keeps those whose lowercased title contains the filter,
     * which search() has already lowercased: filter "love" matches "Love Me". The adapter is
     * rebuilt after each hit, so the final call shows every match.
     */
    private void searchSongs(String search) {
        songResults = new ArrayList<>();
        List<Song> mp3SongList = SongLoader.getAllSongs(AudioJoinSelector.this);
        for (Song song : mp3SongList) {
            if (song.title.toLowerCase().contains(search)) {
                this.songResults.add(song);
                SetAdapter(songResults);
            }
        }
    }

    /**
     * Shows a dialog with the song's title, type, path and size; the dismiss icon closes it.
     */
    private void showSongInformation(Song mp3Song) {
        final Dialog InfoDialog;
        InfoDialog = new Dialog(AudioJoinSelector.this, R.style.NewDialog);
        InfoDialog.setContentView(R.layout.mp3_detail_layout);
        TextView TitleDialog = InfoDialog.findViewById(R.id.TitleDialog);
        TextView SongNameTextView = InfoDialog.findViewById(R.id.SongNameTextView);
        TextView SongPathTextView = InfoDialog.findViewById(R.id.SongPathTextView);
        TextView SongTypeTextView = InfoDialog.findViewById(R.id.SongTypeTextView);
        TextView SongSizeTextView = InfoDialog.findViewById(R.id.SongSizeTextView);
        ImageView DismissImageView = InfoDialog.findViewById(R.id.DismissImageView);

        TextView FilenameLable = InfoDialog.findViewById(R.id.FilenameLable);
        TextView FilePathLable = InfoDialog.findViewById(R.id.FilePathLable);
        TextView FileTypeLable = InfoDialog.findViewById(R.id.FileTypeLable);
        TextView FileSizeLable = InfoDialog.findViewById(R.id.FileSizeLable);
        AudioMp3EditorUtility.setFont(TitleDialog, "default.ttf");
        AudioMp3EditorUtility.setFont(SongNameTextView, "light.ttf");
        AudioMp3EditorUtility.setFont(SongPathTextView, "light.ttf");
        AudioMp3EditorUtility.setFont(SongTypeTextView, "light.ttf");
        AudioMp3EditorUtility.setFont(SongSizeTextView, "light.ttf");

        AudioMp3EditorUtility.setFont(FilenameLable, "default.ttf");
        AudioMp3EditorUtility.setFont(FilePathLable, "default.ttf");
        AudioMp3EditorUtility.setFont(FileTypeLable, "default.ttf");
        AudioMp3EditorUtility.setFont(FileSizeLable, "default.ttf");
        DismissImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialog.dismiss();
            }
        });

        SongNameTextView.setText(" " + mp3Song.title);
        // The type is the text after the last dot of the path: "/music/a.mp3" gives "mp3". With no
        // dot, lastIndexOf returns -1, so the whole path is shown.
        SongTypeTextView.setText(" " + mp3Song.location.substring(mp3Song.location.lastIndexOf(".") + 1, mp3Song.location.length()));
        SongPathTextView.setText(" " + mp3Song.location);
        // Size comes from the file on disk at the song's location, not from the media store.
        SongSizeTextView.setText(" " + FileSize(mp3Song.location));

        InfoDialog.show();
    }

    /**
     * Integer division truncates at each step: 1023 bytes gives "0 Kb". The part after the dot is
     * the leftover tenths of a megabyte: 2560 KB gives "2.5 Mb".
     */
    public String FileSize(String file_Name) {
        File file = new File(file_Name);
        long size = getFolderSize(file);
        long kb = size / 1024;
        String file_size;
        if (kb >= 1024) {
            long mb = kb / 1024;
            // The leftover kilobytes are scaled to tenths and truncated: 1535 KB gives mb 1 and
            // mod 511*10/1024 = 4, so "1.4 Mb".
            long mod = kb % 1024 * 10 / 1024;
            file_size = mb + "." + mod + " Mb";
        } else {
            file_size = kb + " Kb";
        }
        return file_size;
    }

    /**
     * Each call builds a new adapter with every position unchecked, so replacing the list, as
     * search does, resets the selection. A null list leaves the current adapter in place. This
     * activity is registered to receive item clicks.
     */
    public void SetAdapter(List<Song> songlist) {
        if (songlist != null) {
            final HashMap<Integer, Boolean> checkmap = new HashMap<>();
            for (int i = 0; i < songlist.size(); i++) {
                checkmap.put(i, false);
            }
            adapter = new MultipleImageSelectionAdapter(AudioJoinSelector.this, songlist, checkmap);
            songListView.setAdapter(adapter);
            adapter.setOnItemClickEvent(this);
        }
    }

    /**
     * A scan result reloads the list under the current query. A picker result turns the chosen
     * path into a Song and returns it as the single "Song" extra. If SongLoader finds no song for
     * the path, the screen stays open.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE) {
            // Back from the media scan: the list loads again, under the query that it shows.
            search(searchView.getQuery());
        }
        if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("result_file_path");
            if (filePath != null) {
                Log.d("Path: ", filePath);
                Song song = SongLoader.getSongFromPath(filePath, AudioJoinSelector.this);
                if (song != null) {
                    Intent intent = new Intent();
                    intent.putExtra("Song", (Parcelable) song);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Clears the stored query so the next opening starts without a filter.
     */
    @Override
    public void onBackPressed() {
        AudioJoinSelector.lastQuery = null;
        super.onBackPressed();
    }

    /**
     * Sets up the toolbar, starts loading (through the permission check on Marshmallow and later),
     * applies fonts, adds a banner only when online, and wires the add button.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiopicker);
        toolbar = findViewById(R.id.ToolbarAudioPick);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.select_audio_));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(AudioJoinSelector.this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // On Marshmallow and later, loading waits for the runtime storage permissions; earlier
        // versions load at once.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }

        add_audio_title_text = findViewById(R.id.add_audio_title_text);
        song_count_text = findViewById(R.id.song_count_text);
        Constant.setFont(add_audio_title_text, "default.ttf");
        Constant.setFont(song_count_text, "default.ttf");

        add_audio_btn = findViewById(R.id.add_audio_btn);
        TagEdiFirstAdLayout = findViewById(R.id.TagEdiFirstAdLayout);

        // banner ad
        if (AudioMp3EditorUtility.CheckInternet(AudioJoinSelector.this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (adView != null) {
                TagEdiFirstAdLayout.addView(adView);
            }
        }

        // Returns every selected song as a parcelable array list under "Song" and closes the
        // screen. Until an adapter exists, tapping does nothing.
        add_audio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    ArrayList<Song> songList = adapter.getSelectedSongList();
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("Song", songList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Builds the search menu. Every change of the query text searches again, and a submit also
     * drops the keyboard focus.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_search, menu);
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        this.searchView.clearFocus();
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                search(query);
                AudioJoinSelector.this.searchView.clearFocus();
                return true;
            }
        });

        // Passing true as the submit flag runs the listener, so a restored query also filters the
        // list again.
        if (AudioJoinSelector.lastQuery != null && !AudioJoinSelector.lastQuery.isEmpty()) {
            this.searchView.setQuery(AudioJoinSelector.lastQuery, true);
        } else {
            // Open the search view on start if there is no query
            this.searchView.requestFocus();
        }

        return true;
    }

    /**
     * Releases the banner and any preview player still held after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (player != null) {
            player.release();
        }
    }

    /**
     * Home clears the stored query and closes the screen. Folder opens the file picker, refresh
     * starts the scanner for a result, and search falls back to onSearchRequested only before
     * Lollipop.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AudioJoinSelector.lastQuery = null;
                finish();
                return true;
            case R.id.folder:
                openFilePicker();
                return true;
            case R.id.refresh:
                startActivityForResult(new Intent(this, AudioScannerActivity.class), SCAN_REQUEST_CODE);
                return true;
            case R.id.search:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    onSearchRequested();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Starts playback once the player that play() configured reports it is prepared.
     */
    @Override
    public void onPrepared(MediaPlayer mplayer) {
        mplayer.start();
    }

    /**
     * Passes the result to the permission helper, which calls back into
     * permissionReadstorageCallback.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Shows the number passed in by the adapter as the count text.
     */
    @Override
    public void onSongListitemClicked(Song song, int position) {
        song_count_text.setText("" + position);
    }

    /**
     * Requests permanent music focus, and only when it is granted does it release any old player
     * and build a new one. The new player gets a partial wake lock, the music stream and this
     * activity as its prepared listener, then loads the song path and prepares synchronously. If
     * loading fails, the icon returns to play and a toast is shown. If focus is denied, nothing
     * changes.
     */
    public void play(Song mp3song) {
        int result = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Each play starts on a new player; a stopped or finished one is released first.
            if (player != null) {
                player.release();
            }
            player = getMediaplayer();
            isPause = false;
            PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
            // A partial wake lock keeps the CPU running during the preview while the screen is
            // off.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            try {
                player.setDataSource(mp3song.location);
                player.prepare();
            } catch (Exception e) {
                PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
                Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the raw query for restoring, but filters with a trimmed, lowercased copy: "  Rock "
     * becomes "rock". An empty filter reloads and shows the full list. Otherwise searchSongs
     * builds the result list.
     */
    public void search(final CharSequence query) {
        final String filter = query.toString().trim().toLowerCase();
        AudioJoinSelector.lastQuery = query.toString();
        clearAll();
        if (!filter.isEmpty()) {
            searchSongs(filter);
        } else {
            final List<Song> songList = SongLoader.getAllSongs(this);
            SetAdapter(songList);
        }
    }
}

/*
 * Home screen that opens each editing tool from a grid of entries. Most entries start their tool
 * directly. The splitter, omitter, volume and converter entries first open the song search screen
 * in tag-edit mode and wait for a result. onActivityResult then routes the picked song by request
 * code: three tools get it as an extra, and the converter gets a ready-built FfmpegModel handed
 * straight to FfmpegActivity. The cutter also opens the search screen, but without a request code,
 * so its pick never comes back here.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.FfmpegModel;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AppUtils;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

public class HomeActivity extends AudioParentActivity implements View.OnClickListener {

    /**
     * Request codes for the four tools that need a picked song first. onActivityResult matches on
     * them, so each value must stay distinct.
     */
    private static final int PICK_SPLITTER = 1;
    private static final int PICK_OMITTER = 2;
    private static final int PICK_VOLUME = 3;
    private static final int PICK_CONVERTER = 4;

    /**
     * Every clickable entry on activity_home. Each id needs a matching case in onClick, and each
     * must exist in the layout, because findViewById's result is used without a null check.
     */
    private static final int[] ENTRIES = {R.id.music_player_entry, R.id.cutter_entry, R.id.splitter_entry,
            R.id.omitter_entry, R.id.volume_entry, R.id.converter_entry, R.id.video_to_audio_entry,
            R.id.joiner_entry, R.id.mixer_entry, R.id.recorder_entry, R.id.my_creations_entry, R.id.settings_entry};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // One listener serves all entries, and onClick tells them apart by view id.
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // An id that is in ENTRIES but has no case here does nothing when tapped.
        switch (v.getId()) {
            case R.id.music_player_entry:
                startActivity(new Intent(this, AudioPlayerActvity.class));
                break;

            case R.id.cutter_entry:
                // The cutter uses the search screen with CUTTER_EXTRA and startActivity, so unlike
                // the entries below it expects no result back here.
                startActivity(new Intent(this, AudioSearchActivity.class).putExtra(AudioSearchActivity.EXTRA, AudioSearchActivity.CUTTER_EXTRA));
                break;

            case R.id.splitter_entry:
                // Here the tag-edit mode of the search screen serves as a song picker. The chosen
                // song returns in onActivityResult under PICK_SPLITTER.
                startActivityForResult(new Intent(this, AudioSearchActivity.class).putExtra(AudioSearchActivity.EXTRA, AudioSearchActivity.TAGEDIT_EXTRA), PICK_SPLITTER);
                break;

            case R.id.omitter_entry:
                startActivityForResult(new Intent(this, AudioSearchActivity.class).putExtra(AudioSearchActivity.EXTRA, AudioSearchActivity.TAGEDIT_EXTRA), PICK_OMITTER);
                break;

            case R.id.volume_entry:
                startActivityForResult(new Intent(this, AudioSearchActivity.class).putExtra(AudioSearchActivity.EXTRA, AudioSearchActivity.TAGEDIT_EXTRA), PICK_VOLUME);
                break;

            case R.id.converter_entry:
                startActivityForResult(new Intent(this, AudioSearchActivity.class).putExtra(AudioSearchActivity.EXTRA, AudioSearchActivity.TAGEDIT_EXTRA), PICK_CONVERTER);
                break;

            case R.id.video_to_audio_entry:
                startActivity(new Intent(this, VideoPickerActivity.class));
                break;

            case R.id.joiner_entry:
                startActivity(new Intent(this, AudioJoinerActivity.class));
                break;

            case R.id.mixer_entry:
                startActivity(new Intent(this, AudioMixerActivity.class));
                break;

            case R.id.recorder_entry:
                startActivity(new Intent(this, AudioRecoderActivity.class));
                break;

            case R.id.my_creations_entry:
                startActivity(new Intent(this, CreationFilesActivity.class));
                break;

            case R.id.settings_entry:
                startActivity(new Intent(this, AppSettingsActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, leaves the user on the home screen with
        // nothing opened.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case PICK_SPLITTER:
                // The picked song arrives under the extra "Song" and is passed on to the tool
                // under "songmodel". The omitter and volume cases below do the same.
                startActivity(new Intent(this, AudioSplitterActivity.class).putExtra("songmodel", (Parcelable) data.getSerializableExtra("Song")));
                break;

            case PICK_OMITTER:
                startActivity(new Intent(this, AudioOmitterActivity.class).putExtra("songmodel", (Parcelable) data.getSerializableExtra("Song")));
                break;

            case PICK_VOLUME:
                startActivity(new Intent(this, AudioVolumeActivity.class).putExtra("songmodel", (Parcelable) data.getSerializableExtra("Song")));
                break;

            case PICK_CONVERTER:
                // mp3 at 128 kbit/s, named after the song
                Song song = (Song) data.getSerializableExtra("Song");
                // The converter skips any settings screen: the whole job is described here. The
                // output goes to the AUDIO_CONVERTER folder, with the song's title as the file
                // name and the song's duration as the expected output length.
                FfmpegModel ffmodel = new FfmpegModel();
                ffmodel.setActionType(AppUtils.AUDIO_ACTION_AUDIO_CONVERTER);
                ffmodel.setSong(song);
                ffmodel.setSongSamplerate("128k");
                ffmodel.setInputFilename(song.title);
                ffmodel.setOutputDuration(song.duration);
                ffmodel.setOutputPath(AudioMp3EditorUtility.makeFilepath(AudioMp3EditorApplication.AUDIO_CONVERTER, song.title, ".mp3"));
                startActivity(new Intent(this, FfmpegActivity.class).putExtra("ff_model", ffmodel));
                break;
        }
    }
}

/*
 * Attaches an Equalizer to MusicPlayer's audio session and keeps it in static fields, so it
 * persists across visits to this screen. It builds a label and a seek bar for every band at
 * runtime. Each bar maps its progress onto the band level range and writes the level to the
 * equalizer as the bar moves.
 */
package com.bravivio.mp3alleditor.ui;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

/**
 * One seek bar per band of an Equalizer on the player's audio session. The equalizer outlives the
 * screen, so the sound keeps the chosen levels.
 */
public class EqualizerActivity extends AppCompatActivity {
    /**
     * Shared by every instance of the screen; equalizerSession records which session the equalizer
     * was made for.
     */
    private static Equalizer equalizer;
    private static int equalizerSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.equalizer));
        setSupportActionBar(toolbar);
        AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int session = MusicPlayer.getAudioSessionId();
        // A new equalizer is made on first use or when the player's session has changed. The old
        // one is released first so its native resources are not kept.
        if (equalizer == null || equalizerSession != session) {
            if (equalizer != null) {
                equalizer.release();
            }
            // Priority 0 is the normal priority for an audio effect.
            equalizer = new Equalizer(0, session);
            equalizer.setEnabled(true);
            equalizerSession = session;
        }
        // Band levels are in millibels and can be negative, while a SeekBar starts at 0, so
        // progress is the level minus minLevel. For a range of -1500 to 1500, the bar's max is
        // 3000 and a level of 0 shows as progress 1500.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        LinearLayout bands = findViewById(R.id.bands);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(this);
            label.setTextColor(getResources().getColor(R.color.white));
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz for the label.
            label.setText(getString(R.string.equalizer_band, equalizer.getCenterFreq(band) / 1000));
            SeekBar bar = new SeekBar(this);
            bar.setMax(maxLevel - minLevel);
            // The listener is attached after this line, so setting the current level does not
            // write it back to the equalizer.
            bar.setProgress(equalizer.getBandLevel(band) - minLevel);
            // Copied to a final local so the listener can use the band after the loop variable has
            // moved on.
            final short thisBand = band;
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Converts progress back to a level; for example, progress 0 becomes minLevel.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(bar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

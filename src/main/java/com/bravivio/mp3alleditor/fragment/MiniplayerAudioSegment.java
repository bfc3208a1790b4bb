/*
 * Shows the current track in a small bar with its title, artist, album art and a play/pause icon.
 * The bar is refreshed from the static MusicPlayer state on every resume and on every metadata
 * change the host reports through the MusicStateListener callbacks. The play and skip buttons
 * forward to MusicPlayer, and tapping the bar opens AudioPlayingActivity. The host must be an
 * AudioParentActivity, because onCreateView registers the fragment there as its listener.
 */
package com.bravivio.mp3alleditor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.listeners.MusicStateListener;
import com.bravivio.mp3alleditor.ui.AudioParentActivity;
import com.bravivio.mp3alleditor.ui.AudioPlayingActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MiniplayerAudioSegment extends Fragment implements View.OnClickListener, MusicStateListener {
    private ImageView albumimage;
    private ImageView playButton;
    private RelativeLayout mainplayerlayout;
    private TextView songTextView;
    private TextView artistTextView;
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    @Override
    public void onClick(View view) {
        // Handles all three clicks registered in onCreateView. The play icon is not changed here;
        // it is redrawn only by onUpdate.
        switch (view.getId()) {
            case R.id.playButton:
                MusicPlayer.playOrPause();
                break;
            case R.id.skipButton:
                MusicPlayer.next();
                break;
            case R.id.mainplayerlayout:
                startActivity(new Intent(getActivity(), AudioPlayingActivity.class));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_miniplayer, container, false);
        ((AudioParentActivity) getActivity()).setMusicStateListenerListener(this);
        songTextView = view.findViewById(R.id.textNowPlayingTitle);
        artistTextView = view.findViewById(R.id.textNowPlayingDetail);
        playButton = view.findViewById(R.id.playButton);
        albumimage = view.findViewById(R.id.album_image);
        mainplayerlayout = view.findViewById(R.id.mainplayerlayout);

        mainplayerlayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        view.findViewById(R.id.skipButton).setOnClickListener(this);

        AudioMp3EditorUtility.setFont(songTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(artistTextView, "light.ttf");

        return view;
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {
        onUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the bar matches MusicPlayer even when no metadata callback
        // came in between.
        onUpdate();
    }

    public void onUpdate() {
        try {
            // Nothing is written unless the service is set and the track name is non-empty, so
            // otherwise the views keep their last content. Any exception thrown during the update
            // is dropped in the same way.
            if (MusicPlayer.mService != null) {
                if (MusicPlayer.getTrackName() != null && !MusicPlayer.getTrackName().isEmpty()) {
                    songTextView.setText(MusicPlayer.getTrackName());
                    // Loads the art URI for the current album id. The image is cached in memory
                    // and cleared before loading, so an old cover is not shown meanwhile, and the
                    // placeholder is shown if loading fails.
                    ImageLoader.getInstance().displayImage(AudioMp3EditorUtility.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), albumimage, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.ic_placeholder).resetViewBeforeLoading(true).build());
                    artistTextView.setText(MusicPlayer.getArtistName());
                    // While playing, the button shows the pause icon, the action a tap would take;
                    // otherwise it shows the play icon.
                    if (MusicPlayer.isPlaying()) {
                        playButton.setImageResource(R.drawable.ic_paus_player);
                    } else {
                        playButton.setImageResource(R.drawable.ic_play_player);
                    }
                }

            }
        }
        catch (Exception ignore){}
    }

}

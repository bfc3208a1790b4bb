/*
 * Base activity that binds to the music service on creation, listens between onStart and onStop
 * for the service's broadcasts, and passes them on to registered MusicStateListener objects. On
 * creation it also applies the language saved in preferences and stores the screen size and scale
 * ratios in static fields. Other objects register through setMusicStateListenerListener and
 * removeMusicStateListenerListener, and the list is cleared in onDestroy. The inner
 * initQuickControls task places the mini player fragment.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivio.mp3alleditor.HilioMusicService;
import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.MusicService;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.MiniplayerAudioSegment;
import com.bravivio.mp3alleditor.listeners.MusicStateListener;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.Prefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class AudioParentActivity extends AppCompatActivity implements MusicStateListener, ServiceConnection {
    public static float widthRatio;
    /**
     * The scale factor is taken against a 1080x1920 reference, using the smaller of height/1920
     * and width/1080. For 1080x2340 this gives min(1.219, 1.0) = 1.0. widthRatio keeps the width
     * factor.
     */
    public static float ratio;
    /**
     * ArrayList allows duplicates, so a listener added twice is notified twice until it is removed
     * twice.
     */
    private final ArrayList<MusicStateListener> mMusicStateListeners = new ArrayList<>();
    public static int screen_width, screen_height;
    public static short reverbPreset = -1;
    public static short bassStrength = -1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Locale myLocale;
    private MusicPlayer.ServiceToken mToken;
    private PlaybackStatus mPlaybackStatus;
    String language_code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is kept only so onDestroy can unbind; the service itself reaches
        // MusicPlayer.mService through onServiceConnected.
        mToken = MusicPlayer.bindToService(AudioParentActivity.this, this);
        mPlaybackStatus = new PlaybackStatus(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        preferences = Prefs.getPrefs(this);
        editor =  preferences.edit();
        // Defaults to "0" when no language was saved.
        language_code = preferences.getString("change_language", "0");
        Change_Language();
        // Pixel size of the default display, kept in static fields for other screens to read.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screen_width = display.getWidth();
        screen_height = display.getHeight();
        ratio = (float) screen_height / 1920;
        widthRatio = (float) screen_width / 1080;
        ratio = Math.min(ratio, widthRatio);
    }
    /**
     * Sets the JVM default locale and updates this activity's resources with a Configuration
     * carrying only that locale, so strings loaded afterwards come in that language.
     */
    private void ChangeLanguage(String lang)
    {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,   getResources().getDisplayMetrics());

    }
    public void Change_Language( )
    {
        // matches treats each constant as a regular expression over the whole code; a code that
        // fits no constant falls through to English.
        if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_ENGLISH)) {
            ChangeLanguage( "en");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_ARABIC)) {
            ChangeLanguage( "ar");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_GERMAN)) {
            ChangeLanguage( "de");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_SPANISH)) {
            ChangeLanguage( "es");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_FRENCH)) {
            ChangeLanguage( "fr");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_INDONESSIAN)) {
            // Java uses the old code "in" for Indonesian.
            ChangeLanguage( "in");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_ITALIAN)) {
            ChangeLanguage( "it");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_JAPANESE)) {
            ChangeLanguage( "ja");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_KOREAN)) {
            ChangeLanguage( "ko");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_RUSSIAN)) {
            ChangeLanguage( "ru");
        }
        else if (language_code.matches(AudioMp3EditorUtility.LANGUAGE_TURKISH)) {
            ChangeLanguage( "tr");
        }
        else {
            ChangeLanguage( "en");
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The token is nulled after unbinding so a second pass through here cannot unbind it
        // again.
        if (mToken != null) {
            MusicPlayer.unbindFromService(mToken);
            mToken = null;
        }

        // The receiver is registered in onStart and unregistered in onStop, so it is normally gone
        // by now. Any error, such as it not being registered, is ignored.
        try {
            unregisterReceiver(mPlaybackStatus);
        } catch (final Throwable e) {
        }
        mMusicStateListeners.clear();
    }

    /**
     * An exception from one listener is caught outside the loop, so the listeners after it are
     * skipped for that event.
     */
    @Override
    public void onMetaChanged() {
        try {

            for (final MusicStateListener listener : mMusicStateListeners) {
                if (listener != null) {
                    listener.onMetaChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlaylistChanged() {
        // Unlike onMetaChanged there is no catch here, so a listener's exception reaches the
        // caller.
        for (final MusicStateListener listener : mMusicStateListeners) {
            if (listener != null) {
                listener.onPlaylistChanged();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes listeners on return, since track changes made while paused may have been
        // missed.
        onMetaChanged();
    }

    @Override
    public void onServiceConnected(final ComponentName className,
                                   final IBinder service) {
        // Stores the binder proxy in the static MusicPlayer field, then pushes a meta change so
        // listeners read the current track.
        MusicPlayer.mService = HilioMusicService.Stub.asInterface(service);
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Cleared so code using MusicPlayer.mService can see that no service is bound.
        MusicPlayer.mService = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // TRACK_ERROR is registered, but PlaybackStatus has no branch for it, so it reaches no
        // listener.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.REFRESH);
        filter.addAction(MusicService.PLAYLIST_CHANGED);
        filter.addAction(MusicService.TRACK_ERROR);
        registerReceiver(mPlaybackStatus, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the activity receives no broadcasts while
        // stopped.
        unregisterReceiver(mPlaybackStatus);
    }

    public void removeMusicStateListenerListener(final MusicStateListener musicStateListener) {
        if (musicStateListener != null) {
            mMusicStateListeners.remove(musicStateListener);
        }
    }

    @Override
    public void restartLoader() {

        for (final MusicStateListener listener : mMusicStateListeners) {
            if (listener != null) {
                listener.restartLoader();
            }
        }
    }

    /**
     * @param listener {@link MusicStateListener}
     */
    public void setMusicStateListenerListener(
            final MusicStateListener listener) {

        // Adding the activity itself would make onMetaChanged and the other fan-out methods call
        // themselves without end, so it is rejected.
        if (listener == this) {
            throw new UnsupportedOperationException(
                    "Override the method, don't add a listener");
        }

        if (listener != null) {
            mMusicStateListeners.add(listener);
        }

    }

    /**
     * Static and holding only a weak reference, so the registered receiver does not keep the
     * activity alive; once the activity is collected, broadcasts are dropped. META_CHANGED and
     * PLAYSTATE_CHANGED both map to onMetaChanged, REFRESH to restartLoader and PLAYLIST_CHANGED
     * to onPlaylistChanged.
     */
    private static final class PlaybackStatus extends BroadcastReceiver {

        private final WeakReference<AudioParentActivity> mReference;

        /**
         * Constructor of <code>PlaybackStatus</code>
         *
         * @param baseMusicBrowserActivity The {@link AudioParentActivity} to use as the
         *                                 {@link Context} for the
         *                                 {@link BroadcastReceiver}.
         */
        public PlaybackStatus(
                final AudioParentActivity baseMusicBrowserActivity) {
            mReference = new WeakReference<>(
                    baseMusicBrowserActivity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final AudioParentActivity baseActivity = mReference.get();
            if (baseActivity != null) {
                if (action.equals(MusicService.META_CHANGED)) {
                    baseActivity.onMetaChanged();
                } else if (action.equals(MusicService.REFRESH)) {
                    baseActivity.restartLoader();
                } else if (action.equals(MusicService.PLAYSTATE_CHANGED)) {
                    baseActivity.onMetaChanged();
                } else if (action.equals(MusicService.PLAYLIST_CHANGED)) {
                    baseActivity.onPlaylistChanged();
                }
            }

        }

    }

    /**
     * The background step does no work, so the task only delays the fragment swap until
     * onPostExecute on the UI thread.
     */
    public class initQuickControls extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return "Executed";
        }

        /**
         * The fragment transaction is built and committed here, on the UI thread, as fragment
         * state may only be changed there.
         */
        @Override
        protected void onPostExecute(String result) {
            // Replaces whatever is in miniplayer_holder; commitAllowingStateLoss lets the commit
            // go through even after the activity's state has been saved.
            final MiniplayerAudioSegment fragment = new MiniplayerAudioSegment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.miniplayer_holder, fragment)
                    .commitAllowingStateLoss();
        }

        @Override
        protected void onPreExecute() {
        }

    }

}

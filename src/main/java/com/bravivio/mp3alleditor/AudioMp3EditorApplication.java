/*
 * Sets up app-wide state when the process starts, and other classes then read it through statics.
 * onCreate fills the output-folder paths under the public Music directory, opens the shared
 * preferences editor, initialises the permission helper and sets up the image loader. The other
 * static methods are small helpers: a network check, a banner view, bookkeeping for one shared
 * interstitial, and a random song count for the joiner. The path fields stay null until onCreate
 * has run, so code that builds files from them must run after the application is created.
 */
package com.bravivio.mp3alleditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Random;

public class AudioMp3EditorApplication extends Application {

    public static String AUDIO_CUTTER;
    public static String AUDIO_SPLITTER;
    public static String AUDIO_OMITTER;
    public static String AUDIO_VOLUME;
    public static String AUDIO_CONVERTER;
    public static String AUDIO_EXTRACTOR;
    public static String AUDIO_MERGER;
    public static String AUDIO_MIXER;
    public static String AUDIO_RECORDER;
    public static String AUDIO_TEMP_MERGER;
    public static String TEMP_AUDIO;

    /**
     * One editor for the userPref file, shared by every caller; values put through it are stored
     * only once a caller applies or commits them.
     */
    public static SharedPreferences.Editor editor;

    /**
     * The single interstitial shared by all screens; each Load method replaces it with a new
     * instance.
     */
    private static InterstitialAd localInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        String root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Audio Mp3 Editor").getAbsolutePath();
        AUDIO_CUTTER = root + "/Cutter";
        AUDIO_SPLITTER = root + "/Splitter";
        AUDIO_OMITTER = root + "/Omitter";
        AUDIO_VOLUME = root + "/Volume";
        AUDIO_CONVERTER = root + "/Converter";
        AUDIO_EXTRACTOR = root + "/Extractor";
        AUDIO_MERGER = root + "/Merger";
        AUDIO_MIXER = root + "/Mixer";
        AUDIO_RECORDER = root + "/Recorder";
        AUDIO_TEMP_MERGER = root + "/.temp_merger";
        TEMP_AUDIO = root + "/.temp";
        editor = getSharedPreferences("userPref", MODE_PRIVATE).edit();
        AudioMp3EditorPermission.init(this);
        // ImageLoader is a process-wide singleton that may already be set up, so init runs only
        // when it is not.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /* Banner shown at the top or bottom of a screen */
    public static AdView GetSmartBannerView(Context context) {
        return new AdView(context);
    }

    public static void LoadFullScreenAdd(Activity activity) {
        localInterstitialAd = new InterstitialAd();
    }

    public static void ShowFullScreenAdd() {
        ShowLocalInterstitialAd();
    }

    public static void LoadLocalInterstitialAd(Context context) {
        localInterstitialAd = new InterstitialAd();
    }

    public static InterstitialAd GetLocalInterstitialAd() {
        return localInterstitialAd;
    }

    public static void ShowLocalInterstitialAd() {
        if (localInterstitialAd != null && localInterstitialAd.isLoaded()) {
            localInterstitialAd = null;
        }
    }

    /* Number of songs in the joiner's list at which it shows its interstitial */
    public static int GetLocalRandomNumber() {
        // nextInt(3) yields 0 to 2, so the result is always 2, 3 or 4.
        return 2 + new Random().nextInt(3);
    }
}

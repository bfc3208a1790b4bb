package com.bravivio.mp3alleditor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * The library's sort orders (MediaStore ORDER BY clauses) and the headset behaviour.
 */
public final class PreferencesUtils {

    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String ALBUM_SORT_ORDER = "album_sort_order";
    private static final String ARTIST_SORT_ORDER = "artist_sort_order";
    private static final String TOGGLE_HEADPHONE_PAUSE = "toggle_headphone_pause";

    private final SharedPreferences mPreferences;

    private PreferencesUtils(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /* Pause when the headset is pulled out */
    public boolean pauseEnabledOnDetach() {
        return mPreferences.getBoolean(TOGGLE_HEADPHONE_PAUSE, true);
    }

    public String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setSongSortOrder(String value) {
        mPreferences.edit().putString(SONG_SORT_ORDER, value).apply();
    }

    public String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSortOrder(String value) {
        mPreferences.edit().putString(ALBUM_SORT_ORDER, value).apply();
    }

    public String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public void setArtistSortOrder(String value) {
        mPreferences.edit().putString(ARTIST_SORT_ORDER, value).apply();
    }
}

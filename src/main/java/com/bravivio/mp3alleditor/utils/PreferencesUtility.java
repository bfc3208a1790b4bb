/*
 * Keeps the app's default SharedPreferences in a static field that getInstance sets. The static
 * methods and instance methods all read and write that same field. Every write uses apply, which
 * returns before the value reaches disk. gapCount, the length of the gap-duration array, is cached
 * alongside so that SetGapDuration can wrap positions.
 */
package com.bravivio.mp3alleditor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravivio.mp3alleditor.R;

/**
 * Settings kept between runs. getInstance keeps the preferences in a static field, so the static
 * members work right after it; once called with a context it also tolerates a null one.
 */
public final class PreferencesUtility {

    private static final String GAP_DURATION = "gap_duration";
    private static final String UPDATE_SCREEN = "update_screen";
    private static final String PLAYLIST_REFRESH = "playlist_refresh";
    private static final String LAST_SLEEP_TIMER = "last_sleep_timer";
    private static final String NEXT_SLEEP_TIMER = "next_sleep_timer";

    /**
     * Each getInstance call with a context refreshes mPreferences and gapCount, not only the first
     * call.
     */
    private static PreferencesUtility sInstance;
    private static SharedPreferences mPreferences;
    private static int gapCount;

    public static PreferencesUtility getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesUtility();
        }
        if (context != null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            gapCount = context.getResources().getStringArray(R.array.adjust_duration_gap).length;
        }
        return sInstance;
    }

    /* Position in R.array.adjust_duration_gap */
    public static int GetGapDuration() {
        return mPreferences.getInt(GAP_DURATION, 0);
    }

    /* A position past the array's end starts again at its first entry. */
    public static void SetGapDuration(int position) {
        // For example, with 5 entries, position 7 is stored as 2.
        mPreferences.edit().putInt(GAP_DURATION, position % gapCount).apply();
    }

    /* Set after a language change: going back rebuilds the screens */
    public static void SetUpdateScreen(boolean value) {
        mPreferences.edit().putBoolean(UPDATE_SCREEN, value).apply();
    }

    public static boolean NeedToUpdate() {
        return mPreferences.getBoolean(UPDATE_SCREEN, false);
    }

    public void SetPlaylistRefresh(boolean value) {
        mPreferences.edit().putBoolean(PLAYLIST_REFRESH, value).apply();
    }

    /**
     * Returns false until a refresh has been stored.
     */
    public boolean GetPlaylistRefresh() {
        return mPreferences.getBoolean(PLAYLIST_REFRESH, false);
    }

    /* Minutes last chosen on the sleep timer */
    public int getLastSleepTimer() {
        // Returns 30 minutes until a choice has been saved.
        return mPreferences.getInt(LAST_SLEEP_TIMER, 30);
    }

    public void setLastSleepTimer(int minutes) {
        mPreferences.edit().putInt(LAST_SLEEP_TIMER, minutes).apply();
    }

    /* Elapsed-realtime deadline of the pending sleep timer */
    public long getNextSleepTimer() {
        // Returns 0 when no deadline has been saved.
        return mPreferences.getLong(NEXT_SLEEP_TIMER, 0);
    }

    public void setNextSleepTimer(long value) {
        mPreferences.edit().putLong(NEXT_SLEEP_TIMER, value).apply();
    }
}

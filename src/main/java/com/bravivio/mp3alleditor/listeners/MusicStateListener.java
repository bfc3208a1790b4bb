/*
 * Music-change callbacks; SavedFileFragment refreshes its list on onMetaChanged.
 */
package com.bravivio.mp3alleditor.listeners;

public interface MusicStateListener {

    void restartLoader();

    void onPlaylistChanged();

    void onMetaChanged();

}

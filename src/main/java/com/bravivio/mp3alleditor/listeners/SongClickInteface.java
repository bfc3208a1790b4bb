/*
 * Callback receiving a clicked Song and its selected list position.
 */
package com.bravivio.mp3alleditor.listeners;

import com.bravivio.mp3alleditor.models.Song;

public interface SongClickInteface {

    void onSongListitemClicked(Song song, int selectPos);

}

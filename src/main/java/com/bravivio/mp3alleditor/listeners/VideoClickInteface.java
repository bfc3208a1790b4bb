/*
 * Callback receiving a clicked Video and its selected list position.
 */
package com.bravivio.mp3alleditor.listeners;

import com.bravivio.mp3alleditor.models.Video;

public interface VideoClickInteface {

    void onVideoListitemClicked(Video video, int selectPos);

}

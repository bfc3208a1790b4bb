/*
 * Immutable playlist id and name as read from the media store.
 */
package com.bravivio.mp3alleditor.models;

public class Playlist {

    public final long id;
    public final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}

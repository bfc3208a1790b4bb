/*
 * Holds one artist's id, name, album count and song count; the no-argument constructor sets the id
 * and both counts to -1 and the name to empty.
 */
package com.bravivio.mp3alleditor.models;

public class Artist {

    public final long id;

    public final int albumCount;
    public final int songCount;

    public final String name;

    public Artist() {
        this.id = -1;
        this.name = "";
        this.songCount = -1;
        this.albumCount = -1;
    }

    public Artist(long id, String name, int albums, int songs) {
        this.id = id;
        this.name = name;
        this.songCount = songs;
        this.albumCount = albums;
    }
}

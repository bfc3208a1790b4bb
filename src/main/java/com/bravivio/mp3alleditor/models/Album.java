/*
 * Immutable album row as AlbumLoader reads it: id, title, artist name and id, the number of songs,
 * and the year taken from the media store's minimum-year column.
 */
package com.bravivio.mp3alleditor.models;

public class Album {

    public final long id;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final int songCount;
    public final int year;

    public Album(long id, String title, String artistName, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }
}

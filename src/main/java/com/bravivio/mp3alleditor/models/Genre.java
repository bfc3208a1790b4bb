/*
 * Holds a genre's name and numeric id; the no-argument constructor gives an empty name and id -1.
 */
package com.bravivio.mp3alleditor.models;

public class Genre {

    public final String genrename;
    public final int genreId;

    public Genre() {
        this.genrename = "";
        this.genreId = -1;
    }

    public Genre(String name, int genreId) {
        this.genrename = name;
        this.genreId = genreId;
    }
}

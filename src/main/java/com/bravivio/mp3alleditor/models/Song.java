/*
 * Immutable song read from the media store, which can be passed between components either as a
 * Parcelable or as a Serializable. writeToParcel writes the nine fields in constructor order and
 * CREATOR reads them back in that same order. Adding or reordering a field therefore means
 * changing both together.
 */
package com.bravivio.mp3alleditor.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Song implements Parcelable, Serializable {

    /**
     * Reads in exactly the order writeToParcel writes: an int, two longs, three strings, two ints,
     * then a string.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in.readInt(), in.readLong(), in.readLong(), in.readString(), in.readString(),
                    in.readString(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Row id of the audio file in the media store, which SongLoader reads from column 0.
     */
    public final int id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    /* duration in milliseconds */
    public final int duration;
    public final int trackNumber;
    /* absolute path of the file */
    public final String location;

    public Song(int id, long albumId, long artistId, String title, String artistName, String albumName,
                int duration, int trackNumber, String location) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeInt(duration);
        dest.writeInt(trackNumber);
        dest.writeString(location);
    }
}

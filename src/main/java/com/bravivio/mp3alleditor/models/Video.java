/*
 * Describes one video file by id, title, display name, data path, size, dates and duration, and
 * moves between Android components as a Parcelable. writeToParcel and the Parcel constructor write
 * and read the eight fields in one fixed order, and compareTo orders videos by title for sorting.
 */
package com.bravivio.mp3alleditor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Video implements Parcelable, Comparable<Video> {

    /**
     * Rebuilds a Video from a Parcel through the protected constructor; Android finds this field
     * by its name, CREATOR.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel parcel) {
            return new Video(parcel);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * The id, title, display name and data path are final; the size, dates and duration can still
     * be changed through setters.
     */
    public final long _id;

    public final String _data;
    public final String _display_name;
    public final String title;
    public long _size;
    public long date_added;
    public long date_modified;
    public long duration;

    public Video() {
        // -1 and empty strings mark a video with no real data.
        _id = -1;
        title = "";
        _display_name = "";
        _data = "";
        _size = -1;
        date_added = -1;
        date_modified = -1;
        duration = -1;
    }

    public Video(long id, String title, String displayName, String data, long size, long dateAdded, long dateModified, long duration) {
        this._id = id;
        this.title = title;
        this._display_name = displayName;
        this._data = data;
        this._size = size;
        this.date_added = dateAdded;
        this.date_modified = dateModified;
        this.duration = duration;
    }

    protected Video(Parcel parcel) {
        // Must read in exactly the order writeToParcel writes, one long, three strings, four
        // longs; reordering either side shifts every later value.
        this._id = parcel.readLong();
        this.title = parcel.readString();
        this._display_name = parcel.readString();
        this._data = parcel.readString();
        this._size = parcel.readLong();
        this.date_added = parcel.readLong();
        this.date_modified = parcel.readLong();
        this.duration = parcel.readLong();
    }

    // Compares titles case-insensitively, ignoring a leading "the " or "a ".
    public int compareTo(@NonNull Video video) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale; a null title on
        // either side throws NullPointerException here.
        String thisTitle = this.title.toLowerCase(Locale.ENGLISH);
        String otherTitle = video.title.toLowerCase(Locale.ENGLISH);
        // Only one prefix is stripped and "the " is tried first, so "The A Team" becomes "a team",
        // not "team".
        if (thisTitle.startsWith("the ")) {
            thisTitle = thisTitle.substring(4);
        } else {
            if (thisTitle.startsWith("a ")) {
                thisTitle = thisTitle.substring(2);
            }
        }
        // Example: "The Zoo" against "a bee" compares "zoo" with "bee" and returns a positive
        // value.
        if (otherTitle.startsWith("the ")) {
            return thisTitle.compareTo(otherTitle.substring(4));
        } else if (otherTitle.startsWith("a ")) {
            return thisTitle.compareTo(otherTitle.substring(2));
        } else return thisTitle.compareTo(otherTitle);
    }

    /**
     * 0 states that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public long getDate_added() {
        return date_added;
    }

    public long getDate_modified() {
        return date_modified;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String get_data() {
        return _data;
    }

    public String get_display_name() {
        return _display_name;
    }

    public long get_id() {
        return _id;
    }

    public long get_size() {
        return _size;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public void setDate_modified(long date_modified) {
        this.date_modified = date_modified;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void set_size(long size) {
        this._size = size;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this._id);
        parcel.writeString(this.title);
        parcel.writeString(this._display_name);
        parcel.writeString(this._data);
        parcel.writeLong(this._size);
        parcel.writeLong(this.date_added);
        parcel.writeLong(this.date_modified);
        parcel.writeLong(this.duration);
    }
}

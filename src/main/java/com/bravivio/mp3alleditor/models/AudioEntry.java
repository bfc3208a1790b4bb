/*
 * Mutable holder for one audio item's tags, file name and URL, MIME type, size, duration and play
 * state, whose identity rests on id alone.
 */
package com.bravivio.mp3alleditor.models;

public class AudioEntry {
    public String album;
    public String artist;
    public long duration;
    public String fileName;
    public String fileUrl;
    public long id;
    public boolean isPlaying;
    public String mime;
    public String size;
    public String title;
    public String year;

    /**
     * hashCode and equals both use only id, so two entries with the same id but different tags
     * match as equal in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return (Long.valueOf(this.id)).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if ((obj instanceof AudioEntry) && ((AudioEntry) obj).id == this.id) {
            equal = true;
        }
        return equal;
    }
}

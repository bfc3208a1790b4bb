/*
 * Serializable bundle of settings for one audio processing job: an action code, a volume, an input
 * name and path, two more paths, an output path and duration, a Song and a sample rate, each read
 * and written through a plain getter and setter. No setter checks its argument, so unset fields
 * stay null, 0 or 0.0f.
 */
package com.bravivio.mp3alleditor.models;

import java.io.Serializable;

/**
 * Java serialization of an instance fails with NotSerializableException if song is non-null and
 * Song is not Serializable; no serialVersionUID is declared, so the computed default applies and
 * changes whenever the class's fields change.
 */
public class FfmpegModel implements Serializable {

    /**
     * Stored as a bare int with no named values here, so callers must agree on what each number
     * means.
     */
    private int actionType;
    private float audioVolume;
    private String firstPath;
    private String inputFilename;
    private String inputFilepath;
    private long outputDuration;
    private String outputPath;
    private String secondPath;
    private Song song;

    /**
     * The sample rate is kept as text, not as a number, and is passed on exactly as it was set.
     */
    private String songSamplerate;

    public int getActionType() {
        return actionType;
    }
    public float getAudioVolume() {
        return audioVolume;
    }

    public String getFirstPath() {
        return firstPath;
    }

    public String getInputFilename() {
        return inputFilename;
    }

    public String getInputFilepath() {
        return inputFilepath;
    }

    public long getOutputDuration() {
        return outputDuration;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getSecondPath() {
        return secondPath;
    }

    public Song getSong() {
        return song;
    }

    public String getSongSamplerate() {
        return songSamplerate;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    public void setFirstPath(String firstPath) {
        this.firstPath = firstPath;
    }

    public void setInputFilename(String inputFilename) {
        this.inputFilename = inputFilename;
    }

    public void setInputFilepath(String inputFilepath) {
        this.inputFilepath = inputFilepath;
    }

    public void setOutputDuration(long outputDuration) {
        this.outputDuration = outputDuration;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setSecondPath(String secondPath) {
        this.secondPath = secondPath;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void setSongSamplerate(String songSamplerate) {
        this.songSamplerate = songSamplerate;
    }



}

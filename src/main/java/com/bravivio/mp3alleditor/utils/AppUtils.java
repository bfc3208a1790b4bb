/*
 * Holds only constants. The screens that build jobs set these action codes on an FfmpegModel, as
 * HomeActivity does for conversion and VideoPickerActivity for extraction.
 */
package com.bravivio.mp3alleditor.utils;

public class AppUtils {

    /* The job FfmpegActivity runs, from FfmpegModel.getActionType() */
    public static final int AUDIO_ACTION_AUDIO_CONVERTER = 1;
    public static final int AUDIO_ACTION_AUDIO_VOLUME = 2;
    public static final int AUDIO_ACTION_AUDIO_VIDEO = 3;
    public static final int AUDIO_ACTION_AUDIO_OMITTER = 4;
}

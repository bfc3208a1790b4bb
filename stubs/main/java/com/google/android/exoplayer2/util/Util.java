// Stand-in for ExoPlayer's Util (ExoPlayer 2.x before 2.19 is not served): the user agent an app names itself with.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {

    public static String getUserAgent(Context context, String applicationName) {
        // Leaves out the app version and library version that ExoPlayer's adds.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}

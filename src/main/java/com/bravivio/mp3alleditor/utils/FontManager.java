/*
 * Loads typefaces from app assets by file name and caches them in a static map, so each asset is
 * read once; a failed load returns null and caches nothing.
 */
package com.bravivio.mp3alleditor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontManager {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}

// Stand-in for the app maker's file picker (com.nbsp.materialfilepicker, not served): its font
// helper, as the app calls it, sets a typeface from the app's assets.
package com.nbsp.materialfilepicker.ui;

import android.graphics.Typeface;
import android.widget.TextView;

public class Constant {

    public static void setFont(TextView view, String fontName) {
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), fontName));
    }
}

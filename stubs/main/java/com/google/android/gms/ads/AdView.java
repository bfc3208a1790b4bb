// Stand-in for Google Mobile Ads' banner view (play-services-ads is not served at the version the
// code calls). Ads are not rebuilt: this banner is an empty view that shows
// nothing and takes no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures zero height, unlike the SDK's banner.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

// Stand-in for Google Mobile Ads' AdView (not served; an ad service is not rebuilt): a plain
// View that a layout can hold. loadAd asks no ad network; it only logs the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner requested");
    }
}

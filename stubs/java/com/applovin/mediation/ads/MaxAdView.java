// Stand-in for AppLovin MAX (not served here): no ad is ever ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

/** A banner view that stays empty. */
public class MaxAdView extends View {
    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    public void loadAd() {
    }
}

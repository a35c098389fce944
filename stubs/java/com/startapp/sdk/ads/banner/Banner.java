// Stand-in for the StartApp SDK (not served here): no ad is ever shown.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.view.View;

/** A banner view that stays empty. */
public class Banner extends View {
    public Banner(Activity activity) {
        super(activity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }
}

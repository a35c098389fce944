// Stand-in for the StartApp SDK (not served here): no ad is ever shown.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public boolean showAd() {
        return false;
    }
}

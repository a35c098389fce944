/*
 * Picks and attaches one banner view per call from the static Config flags, and the caller's show
 * flag can stop it.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.galnono.apps.chiranjeevi.wallpapers.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

/**
 * Puts a banner of the network that Config.AD_TYPE names into the screen's banner container.
 */
public class Ads {

    private final Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    public void loadBanner(boolean show) {
        ViewGroup container = activity.findViewById(R.id.banner_container);
        // Returns with the container untouched when the caller passes false, AD_STATUS is not
        // "on", or the layout has no banner_container.
        if (!show || !Config.AD_STATUS.equals("on") || container == null) {
            return;
        }
        // Clearing first keeps repeated calls from stacking banners; an AD_TYPE that matches none
        // of the three leaves the container empty.
        container.removeAllViews();
        if (Config.AD_TYPE.equals("admob")) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(Config.ADMOB_BANNER_UNIT_ID);
            adView.setAdSize(AdSize.BANNER);
            // The view is added to the layout before its request starts.
            container.addView(adView);
            adView.loadAd(Tools.getAdRequest(activity));
        } else if (Config.AD_TYPE.equals("applovin")) {
            MaxAdView maxAdView = new MaxAdView(Config.APPLOVIN_BANNER_UNIT_ID, activity);
            container.addView(maxAdView);
            maxAdView.loadAd();
        } else if (Config.AD_TYPE.equals("startapp")) {
            container.addView(new Banner(activity));
        }
    }
}

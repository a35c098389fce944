/*
 * Checks banner choice and the save and set flows under each ad network and with ads switched off,
 * changing the static Config fields for each case.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdateHome;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Config;
import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends ServerTest {

    /**
     * The Config fields are static and outlive a test, so they are reset to admob and on for the
     * tests that follow.
     */
    @After
    public void restoreConfig() {
        Config.AD_TYPE = "admob";
        Config.AD_STATUS = "on";
    }

    @Test
    public void eachNetworkEndsADownloadInTheSavedToast() throws Exception {
        // The two arrays run in parallel: networks[i] must produce a banner of class banners[i].
        Class<?>[] banners = {AdView.class, MaxAdView.class, Banner.class};
        String[] networks = {"admob", "applovin", "startapp"};
        for (int i = 0; i < networks.length; i++) {
            Config.AD_TYPE = networks[i];
            ActivityImageSlider activity = openImage(0);
            ViewGroup banner = activity.findViewById(R.id.banner_container);
            assertEquals(banners[i], banner.getChildAt(0).getClass());
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.downlaod));
            later(5000);
            assertEquals(activity.getString(R.string.snack_bar_saved), lastToast());
            later(1500);
        }
        // Across the three rounds, at least one AdMob interstitial load failure was logged.
        assertTrue(ShadowLog.getLogsForTag("Interstitial").stream().anyMatch(log -> log.msg.equals("Failed load AdMob Interstitial Ad")));
    }

    @Test
    public void setAndSaveEndInTheirToastsAndNothingLoadsWithAdsOff() throws Exception {
        Config.AD_STATUS = "off";
        ActivityImageSlider activity = openImage(0);
        // With AD_STATUS off, loadBanner returns early, so the container has no children.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        later(1100);
        activity.findViewById(R.id.setwall).performClick();
        choose(R.id.Both);
        // Polls in 100 ms steps until the success toast appears.
        Loading.until(() -> {
            later(100);
            return activity.getString(R.string.msg_success).equals(lastToast());
        });
        // Nothing was logged under the Interstitial tag while ads were off.
        assertTrue(ShadowLog.getLogsForTag("Interstitial").isEmpty());
        // StartApp with ads off has no ad to show once the pager's save toast is up.
        Config.AD_TYPE = "startapp";
        // The pager home screen opens on the first of two sample items, and its download button
        // must still end in the saved toast.
        ActivityImageSliderNewUpdateHome home = Fixtures.open(ActivityImageSliderNewUpdateHome.class, Fixtures.sample().subList(0, 2), 0);
        home.findViewById(R.id.btn_download).performClick();
        later(5000);
        assertEquals(activity.getString(R.string.snack_bar_saved), lastToast());
        later(1500);
    }
}

/*
 * Drives the home image pager by faking accelerometer readings through Robolectric's sensor
 * manager shadow. Counted shakes alternate between advancing and doing nothing, and shakes that
 * come too close together or are too weak are not counted. The last page is a ceiling, and the
 * screen holds no listener while paused. After a pause and resume, the favourite button is checked
 * to act on the page the shakes left in view.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.viewpager.widget.ViewPager;

import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdateHome;
import com.galnono.apps.chiranjeevi.wallpapers.models.DBHelper;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagerShakeTest extends ServerTest {

    @Test
    public void everyOtherShakeAdvancesWhileTheScreenIsInFront() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        List<Wallpaper> sample = Fixtures.sample();
        // These are six pages with the third sample item left out; pages 4 and 5 repeat the first
        // two items.
        List<Wallpaper> items = List.of(sample.get(0), sample.get(1), sample.get(3), sample.get(4), sample.get(0), sample.get(1));
        ActivityController<ActivityImageSliderNewUpdateHome> controller = Robolectric.buildActivity(ActivityImageSliderNewUpdateHome.class,
                Fixtures.intent(ActivityImageSliderNewUpdateHome.class, items, 0)).setup();
        ActivityImageSliderNewUpdateHome activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.image_slider);
        assertTrue(sensors.hasListener(activity, accelerometer));
        // The screen times shakes by the wall clock: 250 ms apart they count, at once they do not.
        for (int page : new int[]{1, 1, 2, 2, 3}) {
            Thread.sleep(250);
            shake(sensors, accelerometer, 9.81f);
            assertEquals(page, pager.getCurrentItem());
        }
        // Neither the immediate shake nor the later 9.0 reading is counted, so the page stays 3
        // and the next counted shake is an even one.
        shake(sensors, accelerometer, 9.81f);
        Thread.sleep(250);
        shake(sensors, accelerometer, 9.0f);
        assertEquals(3, pager.getCurrentItem());
        for (int page : new int[]{3, 4}) {
            Thread.sleep(250);
            shake(sensors, accelerometer, 9.81f);
            assertEquals(page, pager.getCurrentItem());
        }
        // Shaken past the last page, then left and resumed: the like button acts on the last page.
        for (int page : new int[]{4, 5, 5, 5}) {
            Thread.sleep(250);
            shake(sensors, accelerometer, 9.81f);
            assertEquals(page, pager.getCurrentItem());
        }
        controller.pause();
        assertFalse(sensors.hasListener(activity));
        controller.resume();
        activity.findViewById(R.id.btn_favorite).performClick();
        assertTrue(new DBHelper(activity).isFavoritesExist(items.get(5).image_id));
    }

    /**
     * Only x varies; z carries standard gravity.
     */
    private static void shake(ShadowSensorManager sensors, Sensor accelerometer, float x) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, SensorManager.GRAVITY_EARTH}).build());
    }
}

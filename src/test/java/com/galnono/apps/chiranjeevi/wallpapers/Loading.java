/*
 * Polls a condition for up to 20 seconds, draining the Robolectric main looper before each check
 * and sleeping 20 ms between checks. A timeout fails the test with an AssertionError.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while background work (AsyncTask, Glide) finishes, until a condition holds. */
public class Loading {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("not loaded in time");
    }
}

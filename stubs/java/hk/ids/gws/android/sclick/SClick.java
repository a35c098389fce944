// Small replacement for the SClick library (not served here): refuses a repeated click of the
// same key inside its time window.
package hk.ids.gws.android.sclick;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SClick {
    private static final Map<String, Long> lastClicks = new HashMap<>();

    public static synchronized boolean check(String key, long window) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(key);
        if (last != null && now - last < window) {
            return false;
        }
        lastClicks.put(key, now);
        return true;
    }
}

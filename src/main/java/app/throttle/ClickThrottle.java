/*
 * Accepts at most one click per View within 1000 ms, timed by SystemClock.elapsedRealtime. All
 * views share one static WeakHashMap of last accepted times, so an entry disappears once its view
 * is otherwise unreachable. Every check also sweeps out entries older than the window.
 */
package app.throttle;

import android.os.SystemClock;
import android.view.View;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ClickThrottle {

    public static Map<View,Long> lastClickTimes = new WeakHashMap<>();

    public static boolean allowClick(View v)
    {
        try {
            return checkClickTime(v);
        }catch (Exception e)
        {
            e.printStackTrace();
            // If the check throws, the click is allowed rather than blocked.
            return true;
        }
    }

    public static boolean checkClickTime(View v) throws Exception
    {
        Long timeWhenLastClicked = lastClickTimes.get(v);
        if(timeWhenLastClicked == null)
        {
            lastClickTimes.put(v,SystemClock.elapsedRealtime());
            return purgeExpired(true);
        }
        else
        {
            long lastTime =  timeWhenLastClicked;
            // A rejected click leaves the stored time unchanged, so the window always runs from
            // the last accepted click. Example: accepted at 5000 ms, rejected at 5600, accepted
            // again at 6100.
            if((SystemClock.elapsedRealtime()-lastTime) < 1000)
            {
                //si no se limpia clic se repite el proceso
                return purgeExpired(false);
            }
            else
            {
                lastClickTimes.put(v,SystemClock.elapsedRealtime());
                return purgeExpired(true);
            }
        }
    }

    /**
     * Returns its argument unchanged; the sweep is a side effect of every check.
     */
    public static boolean purgeExpired(boolean allowed)
    {
        Iterator<Map.Entry<View,Long>> iterator = lastClickTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View,Long> entry = iterator.next();

            long lastTime =  entry.getValue();
            // Uses strictly greater than 1000, so an entry exactly 1000 ms old survives the sweep.
            if((SystemClock.elapsedRealtime()-lastTime) > 1000){
                iterator.remove();
            }
        }
        return allowed;
    }


}

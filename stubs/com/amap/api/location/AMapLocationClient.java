// Stand-in for AMap's location client (no device here): reports the position set by setPosition, or error 13 when none is set.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient
{
    private static Location position;

    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private boolean destroyed;

    /** The position every client reports from now on; null for none (a test or a try sets it). */
    public static void setPosition(Location location)
    {
        position = location;
    }

    public AMapLocationClient(Context context) {}

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }
    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    /** Posts one fix to the listener on the main looper. */
    public void startLocation()
    {
        // One fix per start; AMap's client keeps reporting unless set to locate once.
        AMapLocation fix = position != null
                ? new AMapLocation(position, 0, "")
                : new AMapLocation(new Location("none"), 13, "no position");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) listener.onLocationChanged(fix);
        });
    }

    public void onDestroy()
    {
        destroyed = true;
    }
}

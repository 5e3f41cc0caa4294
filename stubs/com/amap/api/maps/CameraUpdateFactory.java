// Stand-in for AMap's camera moves: a point and zoom, or bounds fitted into a box of pixels.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory
{
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
    {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    /** The bounds' centre at the largest zoom (256 px tiles, 3 to 20) that fits them in width x height less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding)
    {
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double lngZoom = log2(Math.max(1, width - 2 * padding) * 360.0 / 256 / Math.max(ne.longitude - sw.longitude, 1e-9));
        // Latitude is treated as linear in degrees here, whereas AMap's map uses the Mercator
        // projection.
        double latZoom = log2(Math.max(1, height - 2 * padding) * 180.0 / 256 / Math.max(ne.latitude - sw.latitude, 1e-9));
        float zoom = (float)Math.max(3, Math.min(20, Math.min(lngZoom, latZoom)));
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraUpdate(new CameraPosition(centre, zoom));
    }

    private static double log2(double x)
    {
        return Math.log(x) / Math.log(2);
    }
}

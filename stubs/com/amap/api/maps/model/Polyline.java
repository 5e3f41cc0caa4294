// Stand-in for AMap's line on the map: keeps the options it was added with.
package com.amap.api.maps.model;

public final class Polyline
{
    private final PolylineOptions options;

    public Polyline(PolylineOptions options)
    {
        this.options = options;
    }
}

// Stand-in for AMap's line options: width, colour and points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions
{
    float width = 10f;
    int color = 0xff000000;
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(float width) { this.width = width; return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions add(LatLng... points) { this.points.addAll(Arrays.asList(points)); return this; }
}

// Stand-in for AMap's multi-point overlay options: one icon and anchor for all points.
package com.amap.api.maps.model;

public final class MultiPointOverlayOptions
{
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 0.5f;

    public MultiPointOverlayOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MultiPointOverlayOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
}

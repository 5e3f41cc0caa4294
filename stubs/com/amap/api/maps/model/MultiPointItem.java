// Stand-in for AMap's point of a multi-point overlay: position and title.
package com.amap.api.maps.model;

public class MultiPointItem
{
    private final LatLng latLng;
    private String title;

    public MultiPointItem(LatLng latLng)
    {
        this.latLng = latLng;
    }

    public void setTitle(String title) { this.title = title; }
}

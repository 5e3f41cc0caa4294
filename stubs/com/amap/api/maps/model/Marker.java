// Stand-in for AMap's marker: keeps the options it was added with.
package com.amap.api.maps.model;

public final class Marker
{
    private final MarkerOptions options;

    public Marker(MarkerOptions options)
    {
        this.options = options;
    }

    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
}

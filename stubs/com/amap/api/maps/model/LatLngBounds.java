// Stand-in for AMap's bounds: the south-west and north-east corners around the points included.
package com.amap.api.maps.model;

public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder
    {
        private double south = Double.MAX_VALUE, west = Double.MAX_VALUE;
        private double north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;

        public Builder include(LatLng point)
        {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build()
        {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}

// Stand-in for AMap's my-location layer style: interval and type.
package com.amap.api.maps.model;

public final class MyLocationStyle
{
    private long interval = 1000;
    private int type = 4;

    public MyLocationStyle interval(long interval) { this.interval = interval; return this; }
    public MyLocationStyle myLocationType(int type) { this.type = type; return this; }
}

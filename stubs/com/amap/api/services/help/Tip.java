// Stand-in for AMap's input tip: a place's name, address and point.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class Tip
{
    private final PoiItem place;

    Tip(PoiItem place)
    {
        this.place = place;
    }

    public String getName() { return place.getTitle(); }
    public String getAddress() { return place.getSnippet(); }
    public LatLonPoint getPoint() { return place.getLatLonPoint(); }
}

// Stand-in for AMap search's place: a name, address, point, city and category (see ServiceSettings.places).
package com.amap.api.services.core;

public class PoiItem
{
    private final String title;
    private final String snippet;
    private final LatLonPoint point;
    public final String city;
    public final String category;

    public PoiItem(String title, String snippet, LatLonPoint point, String city, String category)
    {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
        this.city = city;
        this.category = category;
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public LatLonPoint getLatLonPoint() { return point; }

    /** The name holds the keyword and, when a city is given, the place lies in it. */
    public boolean matches(String keyword, String inCity)
    {
        return title.toLowerCase().contains(keyword.toLowerCase())
                && (inCity == null || inCity.isEmpty() || inCity.equalsIgnoreCase(city));
    }
}

// Stand-in for AMap search's settings: keeps the language, and holds the places the search stand-ins answer from.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public class ServiceSettings
{
    /** The places Inputtips and PoiSearch find; a test or a try puts them in. */
    public static final List<PoiItem> places = new ArrayList<>();

    private static final ServiceSettings instance = new ServiceSettings();
    private String language = "zh-CN";

    public static ServiceSettings getInstance() { return instance; }
    public void setLanguage(String language) { this.language = language; }
}

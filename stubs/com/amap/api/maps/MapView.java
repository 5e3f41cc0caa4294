// Stand-in for AMap's map view: an empty layout whose AMap keeps overlays and the camera in memory; nothing is drawn.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * These lifecycle calls are empty here, but AMap's MapView needs them forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public AMap getMap() { return map; }
    public void onResume() {}
    public void onPause() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onDestroy() {}
}

// Stand-in for AMap's map controller: keeps markers, lines, overlays, settings and the camera in memory; nothing is drawn.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap
{
    public interface OnMyLocationChangeListener
    {
        void onMyLocationChange(Location location);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Object> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // AMap opens on Beijing at zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationListener;
    private String language;
    private int mapType = 1;

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline line = new Polyline(options);
        overlays.add(line);
        return line;
    }

    public MultiPointOverlay addMultiPointOverlay(MultiPointOverlayOptions options)
    {
        MultiPointOverlay overlay = new MultiPointOverlay(options);
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, line and overlay. */
    public void clear()
    {
        markers.clear();
        overlays.clear();
    }

    /** The markers now on the map, in the order added. */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }

    public CameraPosition getCameraPosition() { return camera; }
    public void moveCamera(CameraUpdate update) { camera = update.position; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }
    /**
     * Here this only stores the flag. Real AMap starts locating when this is enabled and reports
     * fixes to the OnMyLocationChangeListener, but this stub never calls the stored listener.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationListener = listener; }
    public void setMapLanguage(String language) { this.language = language; }
    public void setMapType(int type) { mapType = type; }
}

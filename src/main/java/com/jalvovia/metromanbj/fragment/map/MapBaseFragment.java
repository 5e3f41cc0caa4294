/*
 * Shared map behaviour for fragments that show an AMap map. It configures the map and marker
 * icons, places markers for stations, POIs and plain points, draws polylines, and moves the camera
 * to one marker or to the bounds of several. A nearby button opens a chooser that either marks
 * stations near the camera centre or starts an asynchronous POI search; the POI results arrive in
 * onPoiSearched and are marked and focused the same way. Subclasses must assign mapView, and
 * nearbyButton if used, then call initMap before any other map method, since aMap and mapSize are
 * set there. The lifecycle overrides forward to mapView only once aMap is set.
 */
package com.jalvovia.metromanbj.fragment.map;

import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.route.NearbyFinder;

import app.geo.Coordinate;
import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.WideRecord;
import app.util.AppUtils;
import app.util.StringUtils;
import lib.app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

//======================================================================================
public class MapBaseFragment extends BaseFragment
        implements AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener
{
    protected MapView mapView;
    protected AMap aMap;
    /**
     * Pixel size used when fitting several markers into view; initMap sets it.
     */
    protected Size mapSize;
    /**
     * initMap loads these icons. Passing a null icon to the marker helpers leaves the marker's
     * icon unset.
     */
    protected BitmapDescriptor departureIcon;
    protected BitmapDescriptor arrivalIcon;
    protected BitmapDescriptor stopIcon;
    protected BitmapDescriptor transferIcon;

    protected FloatingActionButton nearbyButton;

    //----------------------------------------------------------------------------------
    protected Marker addMarker(MarkerOptions markerOptions)
    {
        return aMap.addMarker(markerOptions);
    }

    //----------------------------------------------------------------------------------
    protected Marker addMarkerAt(
            String title, String snippet, double latitude, double longitude, BitmapDescriptor icon)
    {
        MarkerOptions markerOptions = buildMarkerOptions(
                title, snippet, latitude, longitude, icon);
        return addMarker(markerOptions);
    }

    //----------------------------------------------------------------------------------
    protected Marker addPoiMarker(PoiItem poiItem)
    {
        // POI markers take their title and snippet from the item and get no custom icon.
        return addMarkerAt(poiItem.getTitle(), poiItem.getSnippet(),
                poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), null);
    }

    //----------------------------------------------------------------------------------
    protected List<Marker> addPoiMarkers(List<PoiItem> poiItemList)
    {
        List<Marker> markers = new ArrayList<>();
        for (PoiItem poiItem : poiItemList){
            markers.add(addPoiMarker(poiItem));
        }
        return markers;
    }

    //----------------------------------------------------------------------------------
    protected Polyline addPolyline(int width, int color, List<Coordinate> coords)
    {
        PolylineOptions polylineOptions = buildPolylineOptions(width, color, coords);
        return aMap.addPolyline(polylineOptions);
    }

    //----------------------------------------------------------------------------------
    protected Marker addStationMarker(IndexedLabel label, BitmapDescriptor icon)
    {
        // The station record's latitude and longitude are parsed as numbers. A value
        // that is not numeric throws NumberFormatException.
        String stationName = StationNames.getStationNameById(label.id);
        WideRecord uno = Timetable.getUnoForStation(label.id);
        return addMarkerAt(stationName, null,
                Double.parseDouble(uno.latitude), Double.parseDouble(uno.longitude), icon);
    }

    //----------------------------------------------------------------------------------
    protected List<Marker> addStationMarkers(
            List<IndexedLabel> labels, BitmapDescriptor icon)
    {
        List<Marker> markers = new ArrayList<>();
        // Adds one marker per label, in the order of the label list.
        for (IndexedLabel label: labels){
            markers.add(addStationMarker(label, icon));
        }
        return markers;
    }

    //----------------------------------------------------------------------------------
    protected MarkerOptions buildMarkerOptions(
            String title, String snippet, double latitude, double longitude, BitmapDescriptor icon)
    {
        MarkerOptions markerOptions = new MarkerOptions();
        // An empty title or snippet is left unset instead of being stored as blank text.
        if (!StringUtils.isEmpty(title)){
            markerOptions.title(title);
        }
        if (!StringUtils.isEmpty(snippet)){
            markerOptions.snippet(snippet);
        }
        markerOptions.position(new LatLng(latitude, longitude));
        // A custom icon is centred on the position with anchor (0.5, 0.5). Without one, the marker
        // keeps its default icon and anchor.
        if (icon != null){
            markerOptions.icon(icon).anchor(0.5f, 0.5f);
        }
        return markerOptions;
    }

    //----------------------------------------------------------------------------------
    protected int getMapPadding()
    {
        // Margin of 10% of the screen width
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Truncated to int; for example, a screen 1080 px wide gives 108 px of padding.
        return (int)(metrics.widthPixels * 0.1);
    }

    //----------------------------------------------------------------------------------
    protected PolylineOptions buildPolylineOptions(int width, int color, List<Coordinate> coords)
    {
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(width);
        polylineOptions.color(color);
        for (Coordinate coord: coords){
            // Coordinate.x is used as latitude and y as longitude.
            polylineOptions.add(new LatLng(coord.x, coord.y));
        }
        return polylineOptions;
    }

    //----------------------------------------------------------------------------------
    protected void loadMarkerIcons()
    {
        // Each icon is built from a bitmap scaled by AppUtils, once per initMap call.
        departureIcon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.loadScaledBitmap(getResources(), R.drawable.map_dep));
        arrivalIcon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.loadScaledBitmap(getResources(), R.drawable.map_arr));
        stopIcon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.loadScaledBitmap(getResources(), R.drawable.map_stop));
        transferIcon = BitmapDescriptorFactory.fromBitmap(
                AppUtils.loadScaledBitmap(getResources(), R.drawable.map_transfer));
    }

    //----------------------------------------------------------------------------------
    protected void enableMyLocation(boolean locate)
    {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates come every 2000 ms. The style is applied even when locate is false, but
        // the locate button, location display and change listener are turned on only when it is
        // true.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        aMap.setMyLocationStyle(myLocationStyle);
        if (locate){
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
            aMap.setOnMyLocationChangeListener(this);
        }
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onMyLocationChange(Location location)
    {

    }

    //----------------------------------------------------------------------------------
    protected void initMap(Bundle savedInstanceState, Size mapSize)
    {
        // The search service and the map labels take different language codes, both chosen from
        // the same setting: Chinese for Chinese or Taiwan locales, English otherwise.
        ServiceSettings.getInstance().setLanguage(
                AppSettings.isChineseOrTaiwan() ? "zh-CN" : "en");
        // mapView.onCreate must run before getMap. Once aMap is non-null, the lifecycle overrides
        // below start forwarding to mapView.
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        aMap.setMapLanguage(AppSettings.isChineseOrTaiwan() ? "zh_cn" : "en");
        // Zoom and scale controls, the compass, rotation and tilt are all turned off, which keeps
        // the map flat and north-up.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        // mapSize must be stored here before focusMarkers can fit several markers.
        this.mapSize = mapSize;
        loadMarkerIcons();
    }

    //----------------------------------------------------------------------------------
    protected void setupNearbyButton()
    {
        nearbyButton.setOnClickListener( view -> {
            String title = Timetable.getLocalizedName("Nearby");
            // Choice 0 is stations; choices 1 to 4 map to nearby categories 0 to 3, which is why
            // the POI branch subtracts one.
            CharSequence[] items = new CharSequence[]{
                    Timetable.getLocalizedName("Station"),
                    NearbyFinder.getNearbyCategoryName(0),
                    NearbyFinder.getNearbyCategoryName(1),
                    NearbyFinder.getNearbyCategoryName(2),
                    NearbyFinder.getNearbyCategoryName(3)
            };
            DialogUtils.createAlertDialog(activity, title, null)
                    .setSingleChoiceItems(items, -1, (dialogInterface, switchChoice) -> {
                // Any choice first clears all markers and lines from the map, so only the new
                // results remain.
                aMap.clear();
                if (switchChoice == 0){
                    // Stations
                    LatLng target = aMap.getCameraPosition().target;
                    // The search is centred on the camera target, not on the user's location.
                    List<IndexedLabel> nearbyStations = NearbyFinder.findNearbyStations(
                            target.latitude, target.longitude
                    );
                    if (nearbyStations.isEmpty()){
                        DialogUtils.showToast(activity,
                                Timetable.getLocalizedName("MsgLocateNone"));
                    }
                    else{
                        List<Marker> markers = addStationMarkers(nearbyStations, null);
                        focusMarkers(markers);
                    }
                }
                else {
                    // POIs
                    searchNearby(switchChoice - 1);
                }
                // The dialog closes right after a choice; POI results arrive later through
                // onPoiSearched.
                dialogInterface.dismiss();
            })
                    .setNegativeButton(Timetable.getLocalizedName("Cancel"), null)
                    .show();
        });
    }
    //----------------------------------------------------------------------------------
    protected void searchNearby(int searchType)
    {
        LatLng target = aMap.getCameraPosition().target;
        searchPois(searchType, target.latitude, target.longitude);
    }
    //----------------------------------------------------------------------------------
    protected void searchPois(int poiType, double latitude, double longitude)
    {
        // Searches a circle of 2000 metres around the point, with results sorted by distance.
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
                new LatLonPoint(latitude, longitude),
                2000,
                true
        );
        // Keyword and city are empty, so only the category type string narrows the search.
        PoiSearch.Query poiQuery = new PoiSearch.Query(
                "",
                NearbyFinder.getNearbyCategoryLabel(poiType),
                "");
        // Up to 20 results per page, with page number 0.
        poiQuery.setPageSize(20);
        poiQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(activity, poiQuery);
        // Results are delivered to this fragment's onPoiSearched.
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(searchBound);
        poiSearch.searchPOIAsyn();
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode){}
    @Override
    public void onPoiSearched(PoiResult result, int resultCode)
    {
        List<PoiItem> poiItemList = new ArrayList<>();
        // Only result code 1000 counts as success. Any other code, a null result or a null list
        // leaves the list empty, which shows the failure toast.
        if (resultCode == 1000) {
            if (result != null && result.getPois() != null) {
                poiItemList.addAll(result.getPois());
            }
        }
        if (poiItemList.size() == 0){
            DialogUtils.showToast(activity,
                    Timetable.getLocalizedName("MsgNearbyFailure"));
        }
        else{
            List<Marker> markers = addPoiMarkers(poiItemList);
            focusMarkers(markers);
        }
    }
    //----------------------------------------------------------------------------------
    protected void moveCameraTo(float zoom, double latitude, double longitude)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), zoom);
        aMap.moveCamera(cameraUpdate);
    }

    //----------------------------------------------------------------------------------
    protected void moveCameraToBounds(LatLngBounds bounds, int width, int height, int padding)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                bounds, width, height, padding);
        aMap.moveCamera(cameraUpdate);
    }

    //----------------------------------------------------------------------------------
    protected void moveCameraToMarker(Marker marker)
    {
        // A single marker is shown at a fixed zoom of 17, closer than the zoom of 12 that
        // MapSearchFragment opens at.
        moveCameraTo(17.0f,
                marker.getPosition().latitude, marker.getPosition().longitude);
    }

    //----------------------------------------------------------------------------------
    protected void focusMarkers(List<Marker> markers)
    {
        // Center on the marker if there is only one
        if (markers.size() == 1){
            moveCameraToMarker(markers.get(0));
        }
        // Fit all markers into the view if there are several
        else if (markers.size() > 1){
            // For several markers, the camera fits their bounding box into a mapSize area padded
            // by a tenth of the screen width. An empty list moves nothing.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker: markers){
                builder.include(marker.getPosition());
            }
            moveCameraToBounds(builder.build(),
                    mapSize.getWidth(), mapSize.getHeight(), getMapPadding());
        }
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        // These calls are forwarded only after initMap has set aMap, so a map that was never
        // initialised is not resumed, paused, saved or destroyed.
        if (aMap != null) mapView.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        if (aMap != null) mapView.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (aMap != null) mapView.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (aMap != null) mapView.onDestroy();
    }
}

/*
 * Robolectric tests of the map tab's search screen. Before each test four sample places go into
 * the static ServiceSettings.places, and after it they are removed, so searches see only these
 * entries. openTab starts the activity, switches to tab index 2 and keeps the MapSearchFragment
 * and its AMap. The helpers drive the nearby button's choice dialog and the search box, then the
 * assertions read marker titles and the camera position back from the map.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.jalvovia.metromanbj.fragment.map.MapSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Map tab's place suggestions, nearby stations and nearby places by category. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    /**
     * Both fields are filled by openTab, and every helper reads them, so each test calls openTab
     * first.
     */
    private MapSearchFragment map;
    private AMap aMap;

    @Before
    public void places() {
        // Three of the four names contain "Wangfujing", yet the typed search below expects two
        // rows, so the app's own rules drop one of them.
        ServiceSettings.places.add(new PoiItem("Wangfujing Snack Street", "Wangfujing Street",
                new LatLonPoint(39.9130, 116.4100), "北京", "餐饮"));
        ServiceSettings.places.add(new PoiItem("Wangfujing Hotel", "Wangfujing Street",
                new LatLonPoint(39.9140, 116.4110), "北京", "酒店"));
        ServiceSettings.places.add(new PoiItem("Wangfujing Store", "Nanjing Road",
                new LatLonPoint(31.2350, 121.4750), "上海", "餐饮"));
        ServiceSettings.places.add(new PoiItem("Summer Palace", "Haidian",
                new LatLonPoint(39.9999, 116.2755), "北京", "景点"));
    }

    @After
    public void noPlaces() {
        // The list is static, so clearing it stops these places leaking into later tests in the
        // same JVM.
        ServiceSettings.places.clear();
    }

    private void openTab() {
        MainActivity activity = TestHost.start();
        ScreenTaps.tab(activity, 2);
        map = TestHost.shown(activity, MapSearchFragment.class);
        aMap = ((MapView) map.getView().findViewById(R.id.map_view)).getMap();
    }

    private void nearby(int choice) {
        // choice is the item index in the nearby dialog: in these tests 0 gives stations and 1 the
        // category that finds Wangfujing Snack Street.
        map.getView().findViewById(R.id.map_nearby_fab).performClick();
        ScreenTaps.choose(ScreenTaps.dialog(), choice);
    }

    private RecyclerView type(String text) {
        ((SearchView) map.getView().findViewById(R.id.toolbar_search)).setQuery(text, false);
        // The query is set without submitting; settle lets the filtering finish before the list is
        // read.
        ScreenTaps.settle();
        return map.getView().findViewById(R.id.map_recycler_view);
    }

    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        // Titles keep the order getMapScreenMarkers returns, and the list equality checks depend
        // on that order.
        for (Marker marker : aMap.getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static void assertCamera(double latitude, double longitude, float zoom, CameraPosition camera) {
        // Coordinates match within 1e-6 degrees, while zoom must be exact.
        assertEquals(latitude, camera.target.latitude, 1e-6);
        assertEquals(longitude, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 0f);
    }

    @Test
    public void nearbyStationsPlacesAndSuggestionsMarkTheMap() {
        openTab();
        // The tab asks for storage and location through AndPermission's bridge.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.yanzhenjie.permission.bridge.BridgeActivity", ask.getComponent().getClassName());
        assertEquals(4, ask.getStringArrayExtra("KEY_PERMISSIONS").length);
        // Before any search the camera sits at its starting target with zoom 12.
        assertCamera(39.9042, 116.4074, 12f, aMap.getCameraPosition());

        nearby(0);
        assertEquals(Arrays.asList("Dongdan", "Beijing Railway Station"), markers());
        // Only the latitude is checked: 39.90635 = (39.908 + 39.9047) / 2, the midpoint of the
        // Dongdan and Beijing Railway Station latitudes listed in RouteDetailTest.
        assertEquals(39.90635, aMap.getCameraPosition().target.latitude, 1e-6);

        nearby(1);
        assertEquals(Arrays.asList("Wangfujing Snack Street"), markers());
        // A single place result moves the camera onto that place at zoom 17.
        assertCamera(39.9130, 116.4100, 17f, aMap.getCameraPosition());

        RecyclerView list = type("wangfujing");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Wangfujing Hotel", ScreenTaps.rowText(list, 1, R.id.language_text));
        // Tapping a suggestion hides the list and leaves only that place's marker.
        ScreenTaps.tapRow(list, 1);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Wangfujing Hotel"), markers());
        assertCamera(39.9140, 116.4110, 17f, aMap.getCameraPosition());
    }

    /** Nothing of a category near, no station near, a blank query. */
    @Test
    public void emptyNearbyAndBlankQuery() {
        openTab();
        // Choice 3 matches none of the seeded places, and the screen reports it with the failure
        // toast.
        nearby(3);
        assertEquals("The nearby search failed.", ShadowToast.getTextOfLatestToast());

        // Selecting Summer Palace first sets up the no-station-near case checked next, which shows
        // the location toast and leaves no markers.
        ScreenTaps.tapRow(type("summer"), 0);
        nearby(0);
        assertEquals("Your location is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(markers().isEmpty());

        // A query of only spaces yields no rows.
        assertEquals(0, type("  ").getAdapter().getItemCount());
    }
}

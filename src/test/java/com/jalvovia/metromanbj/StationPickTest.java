/*
 * Robolectric tests of the station picker opened from the Search tab's departure or arrival field.
 * A static position set on AMapLocationClient feeds the nearby section and is cleared after each
 * test. Preferences seed the history, language and saved search, and the location permission is
 * granted or withheld to switch the nearby section on or off. open clicks an end field and returns
 * the picker's view; Rows.all reads its rows as flattened texts; ends reads the two end labels on
 * the Search tab.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;
import com.jalvovia.metromanbj.ui.station.SubStationFragment;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The station picker (nearby, history, lines, side index, filter) sets both ends; swap. */
@RunWith(RobolectricTestRunner.class)
public class StationPickTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void noPosition() {
        // The position is static, so clearing it keeps it from reaching other tests.
        AMapLocationClient.setPosition(null);
    }

    @Test
    public void picksDepartureByFilterAndArrivalNearbyThenSwaps() {
        // Granted before start so the picker can show the nearby section.
        grantLocation();
        prefs.edit().putString("KEY_HISTORY_STATION_202005", "BJS0008").commit();
        AMapLocationClient.setPosition(at(39.9070, 116.3740)); // 75 m from Xidan
        MainActivity activity = TestHost.start();
        View search = TestHost.shown(activity, SearchFragment.class).getView();

        View pick = open(activity, search, R.id.search_dep);
        RecyclerView list = pick.findViewById(R.id.sub_station_recycler_view);
        List<String> rows = Rows.all(list);
        // Nearby rows give distance then name; the history row shows the Chinese name first in the
        // English UI.
        assertEquals(Arrays.asList("Nearby stations", "75m | Xidan", "825m | Xuanwumen", "1460m | Fuxingmen",
                "History", "北京站 | Beijing Railway Station", "Line 1", "复兴门 | Fuxingmen"), rows.subList(0, 8));
        assertEquals(Arrays.asList(19, "Line 2", "Line 3"), Arrays.asList(rows.size(), rows.get(11), rows.get(15)));

        // Side index "*", "#", "1", "2", "3": a finger on "1" brings the Line 1 header to the top.
        View bar = pick.findViewById(R.id.sub_station_side_bar);
        // The usable height is split over the five index entries; the tap's y is the middle of the
        // third entry, "1": for a height of 500 and no padding, item is 100 and y is 250.
        float item = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 5f;
        ScreenTaps.tap(bar, bar.getWidth() / 2f, bar.getPaddingTop() + item * 2.5f);
        assertEquals(6, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        ((SearchView) pick.findViewById(R.id.toolbar_search)).setQuery("DONG ", false);
        assertEquals(Arrays.asList("Line 1", "东单 | Dongdan", "Line 3", "东四 | Dongsi", "东单 | Dongdan"),
                Rows.all(list));
        // The side index is hidden while a filter is active.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        ScreenTaps.tapRow(list, 3);
        // Only the departure is set; the arrival label stays empty.
        assertEquals(Arrays.asList("Dongsi", ""), ends(search));

        list = open(activity, search, R.id.search_arr).findViewById(R.id.sub_station_recycler_view);
        // A new picker starts unfiltered, so row 1 is the nearest nearby station, Xidan.
        ScreenTaps.tapRow(list, 1);
        assertEquals(Arrays.asList("Dongsi", "Xidan"), ends(search));

        search.findViewById(R.id.search_switch).performClick();
        assertEquals(Arrays.asList("Xidan", "Dongsi"), ends(search));
    }

    /** History (newest first, this city's known codes), the location's range and permission, Chinese initials. */
    @Test
    public void sectionsFollowHistoryLocationAndLanguage() {
        // History codes are newline-separated and newest first; the other city's code and the
        // unknown code are dropped, leaving one history row.
        prefs.edit().putString("KEY_APP_LANG_202005", "cn").putString("KEY_HISTORY_STATION_202005", "BJS0008\nSHS0001\nBJS9999")
                .putString("KEY_SEARCH_DEP_202005", "BJS0001").putString("KEY_SEARCH_ARR_202005", "BJS0004")
                .putLong("KEY_SEARCH_TIME_202005", new GregorianCalendar(2020, 5, 1, 8, 0).getTimeInMillis())
                .putInt("KEY_SEARCH_TYPE_202005", 0).commit();
        AMapLocationClient.setPosition(at(39.9070, 116.3740));
        MainActivity activity = TestHost.start();
        View search = TestHost.shown(activity, SearchFragment.class).getView();

        // No location permission: it is asked for, and no nearby section comes.
        View pick = open(activity, search, R.id.search_dep);
        // Without the permission a request activity is started with the permission in its
        // KEY_PERMISSIONS extra.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ask.getStringArrayExtra("KEY_PERMISSIONS"));
        RecyclerView list = pick.findViewById(R.id.sub_station_recycler_view);
        // In the Chinese UI headers are in Chinese and rows show the English name first.
        assertEquals(Arrays.asList("历史记录", "Beijing Railway Station | 北京站", "1号线"), Rows.all(list).subList(0, 3));
        // Tapping a header leaves the same picker view shown.
        ScreenTaps.tapRow(list, 0); // a header is no station
        assertSame(pick, TestHost.shown(activity, SubStationFragment.class).getView());
        ((SearchView) pick.findViewById(R.id.toolbar_search)).setQuery("xd", false);
        assertEquals(Arrays.asList("1号线", "Xidan | 西单", "2号线", "Xidan | 西单"), Rows.all(list));
        activity.onBackPressed();
        TestHost.idle();

        // A search puts both ends into the history; no station within 2 km (Xidan, the nearest, is 2.4 km
        // off) adds no nearby section.
        grantLocation();
        AMapLocationClient.setPosition(at(39.925, 116.392));
        // The search adds both saved ends to the history, ahead of the older entry.
        search.findViewById(R.id.search_search).performClick();
        TestHost.idle();
        activity.onBackPressed();
        TestHost.idle();
        list = open(activity, search, R.id.search_dep).findViewById(R.id.sub_station_recycler_view);
        // Even with the permission granted, no nearby section comes, so the history header is
        // still row 0.
        assertEquals(Arrays.asList("历史记录", "Jianguomen | 建国门", "Fuxingmen | 复兴门", "Beijing Railway Station | 北京站",
                "1号线"), Rows.all(list).subList(0, 5));
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static View open(MainActivity activity, View search, int end) {
        search.findViewById(end).performClick();
        TestHost.idle();
        return TestHost.shown(activity, SubStationFragment.class).getView();
    }

    private static Location at(double latitude, double longitude) {
        // The provider name is arbitrary; only latitude and longitude are set.
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static List<String> ends(View search) {
        return Arrays.asList(((TextView) search.findViewById(R.id.search_dep_text)).getText().toString(),
                ((TextView) search.findViewById(R.id.search_arr_text)).getText().toString());
    }
}

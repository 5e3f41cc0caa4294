/*
 * Robolectric tests of the Settings tab (the fifth bottom tab, index 4). openTab starts the app,
 * opens that tab and clears the record of started activities, so that each later
 * getNextStartedActivity returns an intent caused by a row tap. Choosing a city or a language ends
 * in System.exit. exitOf turns that exit into a returned status, and assertRestarted checks the
 * relaunch intent left behind. The tests also check the saved preferences and the app after a
 * fresh TestHost.start.
 */
package com.jalvovia.metromanbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.map.MetroMapFragment;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;
import com.jalvovia.metromanbj.ui.setting.CityFragment;
import com.jalvovia.metromanbj.ui.setting.SettingFragment;

import app.planner.result.Itinerary;

import java.security.Permission;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Setting tab: feedback mail, QQ group, the metro on the map, the city and the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * Sets the activity field that the tests use after the restart checks; without the clear,
     * launches made during start would be read first.
     */
    private RecyclerView openTab() {
        activity = TestHost.start();
        ScreenTaps.tab(activity, 4);
        shadowOf(app).clearNextStartedActivities();
        return TestHost.shown(activity, SettingFragment.class).getView().findViewById(R.id.setting_recycler_view);
    }

    /** Runs the tap with System.exit stopped (AppState.applySettings ends in it); the exit status, or -1. */
    @SuppressWarnings("removal")
    private static int exitOf(Runnable tap) {
        // Every permission check passes except exit, which throws with the status as its message
        // so the catch can parse it back; -1 means the tap returned without exiting.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException(String.valueOf(status)); }
        });
        try {
            tap.run();
            return -1;
        } catch (SecurityException exit) {
            return Integer.parseInt(exit.getMessage());
        } finally {
            // Reset in finally so a failing tap cannot leave exits blocked for later tests.
            System.setSecurityManager(null);
        }
    }

    private void assertRestarted() {
        Intent restart = shadowOf(app).getNextStartedActivity();
        // The flags are compared as a whole, so the restart must carry exactly NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    @Test
    public void rowsOpenMailQqMetroMapAndCitySavesAndRestarts() throws Exception {
        RecyclerView list = openTab();
        assertEquals("Beijing", ScreenTaps.rowText(list, 1, R.id.setting_item_value));
        assertEquals("English", ScreenTaps.rowText(list, 2, R.id.setting_item_value));

        ScreenTaps.tapRow(list, 5);
        // The started intent carries the mail intent in its EXTRA_INTENT extra.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data string is URI-encoded, so it is decoded before the prefix compare.
        assertTrue(Uri.decode(mail.getDataString()).startsWith("mailto:feedback@mail.example?subject=[Metro]Feedback&body="));
        ScreenTaps.tapRow(list, 6);
        // %26 and %3D are the encoded & and =, so the link ends in the group's k parameter.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3D123456789"));

        ScreenTaps.tapRow(list, 3);
        MetroMapFragment metroMap = TestHost.shown(activity, MetroMapFragment.class);
        // The map keeps its overlays in a private field, read here by reflection.
        List<?> overlays = (List<?>) ScreenTaps.field(
                ((MapView) metroMap.getView().findViewById(R.id.metro_map_view)).getMap(), "overlays");
        // Seven rail sections in three line colours, then one overlay of the eight stations.
        assertEquals(8, overlays.size());
        Set<Integer> colours = new HashSet<>();
        // Only the first seven overlays are rail sections; index 7 is the station overlay, checked
        // next by its item count.
        for (Object line : overlays.subList(0, 7)) {
            colours.add((Integer) ScreenTaps.field(ScreenTaps.field(line, "options"), "color"));
        }
        assertEquals(Set.of(0xFFC23A30, 0xFF006098, 0xFF008E5A), colours);
        assertEquals(8, ((List<?>) ScreenTaps.field(overlays.get(7), "items")).size());
        // Back returns to the Settings list so its row 1 can be tapped.
        activity.onBackPressed();
        ScreenTaps.settle();

        ScreenTaps.tapRow(list, 1);
        RecyclerView cities = TestHost.shown(activity, CityFragment.class).getView().findViewById(R.id.city_recycler_view);
        assertEquals(49, cities.getAdapter().getItemCount());
        assertEquals("Shanghai", ScreenTaps.rowText(cities, 1, R.id.plan_name));
        // Row 1 of the city list is Shanghai; choosing it must exit with status 0 after saving.
        assertEquals(0, exitOf(() -> ScreenTaps.tapRow(cities, 1)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("sh", prefs.getString("KEY_APP_CITY_202005", null));
        assertEquals(4, prefs.getInt("KEY_SEARCH_TYPE_202005", 0));
        assertRestarted();

        // After the restart Shanghai's data is in use: its name on the Search tab, a route on its Line 2.
        activity = TestHost.start();
        TextView city = TestHost.shown(activity, SearchFragment.class).getView().findViewById(R.id.search_city_label);
        assertEquals("Shanghai", city.getText().toString());
        // The time string is yyyyMMddHHmm, so substring(8, 12) takes HHmm: "202006010800" gives
        // "0800".
        Itinerary route = TestHost.plan("SHS0001", "SHS0003", "202006010800", 0, 0).get(0);
        assertEquals("0800-0809 fare 4 5700 m", route.departureTime.substring(8, 12) + "-"
                + route.arrivalTime.substring(8, 12) + " fare " + route.fare + " " + route.distance + " m");

        // Guangzhou has no data folder: the restart falls back to Beijing.
        ScreenTaps.tab(activity, 4);
        ScreenTaps.tapRow(TestHost.shown(activity, SettingFragment.class).getView().findViewById(R.id.setting_recycler_view), 1);
        RecyclerView again = TestHost.shown(activity, CityFragment.class).getView().findViewById(R.id.city_recycler_view);
        // A fresh start after this exit is what reloads the settings and applies the fallback
        // checked next.
        assertEquals(0, exitOf(() -> ScreenTaps.tapRow(again, 2)));
        TestHost.start();
        assertEquals("bj", AppSettings.city);
    }

    @Test
    public void languageChoiceSavesAndRestarts() {
        RecyclerView list = openTab();
        // Row 2 is the language row; it opens a single-choice dialog rather than a new screen.
        ScreenTaps.tapRow(list, 2);
        AlertDialog choice = ScreenTaps.dialog();
        assertEquals(3, choice.getListView().getCount());
        assertEquals("简体中文", choice.getListView().getAdapter().getItem(1));
        // Position 0 is checked because English is in use before the choice.
        assertEquals(0, choice.getListView().getCheckedItemPosition());
        assertEquals(0, exitOf(() -> ScreenTaps.choose(choice, 1)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("cn", prefs.getString("KEY_APP_LANG_202005", null));
        // A language change keeps the saved city at its default "bj".
        assertEquals("bj", prefs.getString("KEY_APP_CITY_202005", null));
        assertRestarted();

        MainActivity again = TestHost.start();
        ScreenTaps.tab(again, 4);
        TextView title = TestHost.shown(again, SettingFragment.class).getView().findViewById(R.id.toolbar_title);
        // Only a new start shows the saved language, here in the toolbar title.
        assertEquals("设置", title.getText().toString());
    }
}

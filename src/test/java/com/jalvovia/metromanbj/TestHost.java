package com.jalvovia.metromanbj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.route.RouteTextBuilder;
import com.yanzhenjie.permission.bridge.BridgeService;

import app.planner.Timetable;
import app.planner.result.Itinerary;
import app.records.WideRecord;
import app.util.DateUtils;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way the launcher does, and finds what it shows. */
final class TestHost {
    private TestHost() {
    }

    /** Binds AndPermission's bridge service (Robolectric connects no services by itself), then launches. */
    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
                Robolectric.setupService(BridgeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the launch posted to the main looper, so the first fragments are shown before
        // the caller looks for them.
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task already due on the main looper; tasks posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown fragment of that class, searched through every level of the screen stack. */
    static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // isVisible leaves out fragments that are added but hidden or detached, so an earlier
            // level of the stack is passed over.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
            // Depth first, in getFragments order: the first visible match wins.
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        // Null when nothing of that class is shown; callers that go straight to getView() then
        // fail with a NullPointerException.
        return null;
    }

    /** Sets what the station, time and result screens set, then plans as ResultFragment does. */
    static List<Itinerary> plan(String dep, String arr, String when, int type, int option) {
        return plan(Timetable.findUnoByCode(dep), Timetable.findUnoByCode(arr), when, type, option);
    }

    static List<Itinerary> plan(WideRecord dep, WideRecord arr, String when, int type, int option) {
        AppState.departureStation = dep;
        AppState.arrivalStation = arr;
        // when is year to minute in 12 digits, as in 202005091200.
        AppState.searchDate = DateUtils.parseMinuteDate(when);
        AppState.searchTypeState = type;
        AppState.searchOptionState = option;
        return RouteTextBuilder.loadRoutes();
    }
}

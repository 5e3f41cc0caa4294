/*
 * Shows one itinerary leg by leg and handles every click on the screen in a single onClick that
 * dispatches on the view id. The itinerary comes from RouteTextBuilder.getCurrentRoute when the
 * view is created, and each leg's time list is reset to collapsed. Previous and next change
 * AppState.selectedIndex and replace this screen with a new instance, so the next route is loaded
 * by that instance's onCreateView. Expanding or collapsing a leg rewrites its shownTimeCount, a
 * string count, and redraws the list. The remaining clicks open sharing, the metro overview, the
 * route map or station info.
 */
package com.jalvovia.metromanbj.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.RouteAdapter;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.fragment.map.RouteMapFragment;
import com.jalvovia.metromanbj.ui.search.MetroOverviewFragment;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;
import com.jalvovia.metromanbj.route.RouteTextBuilder;

import app.planner.Timetable;

import app.util.AppUtils;
import lib.app.util.DialogUtils;

import app.planner.result.Itinerary;
import app.planner.result.Leg;

public class RouteFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RouteAdapter adapter;
    private Itinerary itinerary;

    private void loadRoutes() {
        // This must run before setupAdapter, which builds the adapter from this itinerary.
        itinerary = RouteTextBuilder.getCurrentRoute();
        // start with every leg's time list collapsed
        for (Leg leg : itinerary.legs) {
            // The count is stored as a string, and "0" means no times are shown. Because it is
            // reset each time the view is built, an expanded leg does not stay expanded after
            // prev, next or a return to this screen.
            leg.shownTimeCount = "0";
        }
    }

    private void setupLayoutManager() {
        final LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    public static RouteFragment newInstance() {
        final Bundle args;
        final RouteFragment fragment;

        args = new Bundle();
        fragment = new RouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupAdapter() {
        // The fragment is passed to the adapter along with the itinerary, and onClick also handles
        // ids that belong to list rows, such as the time toggles and station info.
        adapter = new RouteAdapter(this, itinerary);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        final int tagIndex;
        final Leg leg;
        final String title;
        final CharSequence array[];
        BaseFragment fragment;
        String station;

        // The share check is separate from the else-if chain below, but the toolbar id matches
        // none of that chain's ids, so a toolbar click does nothing more.
        if (view.getId() == R.id.toolbar_button) {
            title = Timetable.getLocalizedName("Share");
            array = new CharSequence[]{Timetable.getLocalizedName("Message"),
                    Timetable.getLocalizedName("Mail")};
            // A checked index of -1 starts the dialog with no item selected. Choice 0 sends the
            // route text by SMS, and any other choice sends it by email with an empty recipient
            // and a built subject. The dialog is dismissed once either is started.
            DialogUtils.createDialog(activity, title, null).setSingleChoiceItems(array, -1, (dialog, which) -> {
                if (which == 0) {
                    AppUtils.sendSms(activity, RouteTextBuilder.buildShareText());
                } else {
                    AppUtils.sendEmail(activity, "", RouteTextBuilder.buildShareTitle(), RouteTextBuilder.buildShareText());
                }
                dialog.dismiss();
            })
                    .setNegativeButton(Timetable.getLocalizedName("Cancel"), null).show();
        }
        if (view.getId() == R.id.route_header_prev) {
            // At either end of the list the click is ignored, so selectedIndex never moves past
            // the first or last route.
            if (RouteTextBuilder.isFirstRoute()) {
                return;
            }
            // The index is changed before the new instance is created, so that instance's
            // loadRoutes reads the new position.
            AppState.selectedIndex--;
            fragment = RouteFragment.newInstance();
            replaceFragment(fragment);
        } else if (view.getId() == R.id.route_header_next) {
            if (RouteTextBuilder.isLastRoute()) {
                return;
            }
            AppState.selectedIndex++;
            fragment = RouteFragment.newInstance();
            replaceFragment(fragment);
        } else if (view.getId() == R.id.route_header_metro) {
            fragment = MetroOverviewFragment.newInstance(1, null);
            forwardResult(fragment);
        } else if (view.getId() == R.id.route_header_map) {
            fragment = RouteMapFragment.newInstance();
            forwardResult(fragment);
        } else if (view.getId() == R.id.route_line_time_open) {
            // expand: show all times of this leg
            tagIndex = (int) view.getTag();
            // The row's tag holds the leg's index in itinerary.legs as a boxed int, which the cast
            // above unboxes.
            leg = itinerary.legs.get(tagIndex);
            // Expanding shows every time of the leg: a leg with 5 times gets "5".
            leg.shownTimeCount = Integer.toString(leg.times.size());
            // The whole list is refreshed, not just the one row.
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.route_line_time_close) {
            tagIndex = (int) view.getTag();
            leg = itinerary.legs.get(tagIndex);
            leg.shownTimeCount = "0";
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.route_station_layout_info) {
            // Station rows carry the station name as their tag, and it is resolved to a station id
            // through Timetable.
            station = ((String) view.getTag());
            fragment = StationInfoFragment.newInstance(Timetable.findStationByName(station).id, 1);
            forwardResult(fragment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view;
        super.onCreateView(inflater, container, savedInstanceState);
        // The itinerary is loaded before inflation, so it is ready when setupAdapter runs further
        // down.
        loadRoutes();
        view = inflater.inflate(R.layout.fragment_route, container, false);
        recyclerView = view.findViewById(R.id.route_recycler_view);
        setupToolbarWithAction(view, true, RouteTextBuilder.buildRouteTitle(),
                Timetable.getLocalizedName("Share"), this);
        setupLayoutManager();
        setupAdapter();
        return view;
    }

}

/*
 * Metro diagram screen where the user searches lines and stations by name or taps stations on the
 * image to build a trip. Typing fills a list of matching lines followed by matching stations.
 * Picking a line draws its stops, and picking a station marks it as the via point. A tap on the
 * image finds the nearest station and offers departure, arrival or station info. Every change goes
 * through setSelection, which stores the four selection fields, redraws the overlay and updates
 * the clear button. Once departure and arrival are two different stations, confirmTrip asks
 * whether to search and passes them to the result screen.
 */
package com.jalvovia.metromanbj.ui.search;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.ItemTouchClickListener;
import com.jalvovia.metromanbj.adapter.LanguageAdapter;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.Permissions;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.ui.fragment.ResultFragment;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;
import com.jalvovia.metromanbj.route.MapStationUtil;
import com.jalvovia.metromanbj.view.MetroView;

import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.NamedIntList;
import lib.app.util.DialogUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 地铁车站
 */
public class MetroSearchFragment extends BaseFragment
    implements ItemTouchClickListener.OnItemClickListener {

    protected MetroView metroView;
    protected FloatingActionButton clearButton;
    protected RecyclerView recyclerView;

    private String queryText = "";
    private List<NamedIntList> searchResults = new ArrayList<>();
    private List<IndexedLabel> stationResults = new ArrayList<>();

    /**
     * Every setSelection call in this class passes either a line with no stations or stations with
     * no line, so at most one kind of selection is active at a time.
     */
    private NamedIntList selectedSearch;
    private IndexedLabel startStation;
    private IndexedLabel endStation;
    private IndexedLabel viaStation;

    private android.view.GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps before the image is ready are ignored, but the tap is still reported as
                // handled.
                if (metroView.isReady()) {
                    // Converts screen coordinates to coordinates on the source image, the space in
                    // which station points are matched.
                    PointF sCoord = metroView.viewToSourceCoord(e.getX(), e.getY());

                    if (sCoord != null) {
                        IndexedLabel station = MapStationUtil.findNearestStation(sCoord);
                        if (station != null) {
                            showStationMenu(station);
                        }
                    }
                }

                return true;
            }
        };
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Both submit and every text change run the search. Returning false leaves the
                // SearchView's default handling in place.
                search(newText);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Shows the result list again, since picking an item hides it.
                recyclerView.setVisibility(View.VISIBLE);
                search(newText);
                return false;
            }
        };
    }

    private View.OnTouchListener createTouchListener() {
        final GestureDetector gestureDetector = new GestureDetector(activity, createGestureListener());
        // Each touch hides the keyboard, calls performClick, and forwards the event to the gesture
        // detector, whose result becomes the return value.
        return (view, event) -> {
            hideKeyboard();
            view.performClick();
            return gestureDetector.onTouchEvent(event);
        };
    }

    private void bindClearButton() {
        clearButton.setOnClickListener(view -> setSelection(null, null, null, null));
    }

    private void setupMetroView() {
        metroView.setMinimumScaleType(2);
        metroView.setImage(MapStationUtil.getMapImageSource());
        metroView.setOnTouchListener(createTouchListener());
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new ItemTouchClickListener(activity, this));
        recyclerView.addOnScrollListener(createScrollListener());
    }

    /**
     * 创建实例
     * @return 界面
     */
    public static MetroSearchFragment newInstance() {
        Bundle args = new Bundle();
        MetroSearchFragment f = new MetroSearchFragment();
        f.setArguments(args);
        return f;
    }

    private void updateClearButton() {
        // True when any line or station is selected; the non-short-circuit | still yields a plain
        // boolean.
        boolean showButton = selectedSearch != null | startStation != null | endStation != null | viaStation != null;

        if (showButton) {
            clearButton.show();
        }
        else {
            clearButton.hide();
        }
    }

    private void setSelection(NamedIntList search, IndexedLabel dep, IndexedLabel arr, IndexedLabel via) {
        selectedSearch = search;
        startStation = dep;
        endStation = arr;
        viaStation = via;

        List<PointF> stops;
        PointF depPoint;
        PointF arrPoint;
        PointF viaPoint;

        // A line selection wins and draws that line's stops. Otherwise any station picks are drawn
        // as key points, and with nothing selected the route overlay is cleared.
        if (search != null) {
            stops = MapStationUtil.getLinePoints(selectedSearch);
            metroView.setStops(stops);
        }
        else if (dep != null || arr != null || via != null) {
            depPoint = MapStationUtil.getStationPoint(startStation);
            arrPoint = MapStationUtil.getStationPoint(endStation);
            viaPoint = MapStationUtil.getStationPoint(viaStation);
            metroView.setKeyPoints(depPoint, arrPoint, viaPoint);
        }
        else {
            metroView.clearRoute();
        }

        updateClearButton();
    }

    private void refreshList() {
        List<String> names = new ArrayList<>();

        // Lines are listed before stations. onItemClick depends on this order to tell which list a
        // position belongs to.
        for (NamedIntList line : searchResults) {
            names.add(StationNames.getDisplayNameByCode(line.name));
        }

        for (IndexedLabel station : stationResults) {
            names.add(StationNames.getDisplayNameByCode(station.label));
        }

        LanguageAdapter adapter = new LanguageAdapter(names);
        recyclerView.setAdapter(adapter);
    }

    private void search(String input) {
        // The query is trimmed and lower-cased, so " Line " and "line" run the same search.
        String trimmed = input.trim().toLowerCase();

        // Matches are recomputed and the list rebuilt only when the normalised text differs from
        // the last query.
        if (!StringUtils.same(trimmed, queryText)) {
            queryText = trimmed;

            searchResults = MapStationUtil.findLinesByName(queryText);
            stationResults = MapStationUtil.findStationsByName(queryText);

            refreshList();
        }
    }

    private void confirmTrip() {
        // A trip needs both ends set and two different stations. Until then, picking a station
        // only marks it.
        if (startStation == null) {
            return;
        }

        if (endStation == null) {
            return;
        }

        if (startStation.id == endStation.id) {
            return;
        }

        String title = Timetable.getLocalizedName("MsgSearchNow");
        String message = StringUtils.format("%s%s%s",
                StationNames.getStationNameById(startStation.id),
                "→",
                StationNames.getStationNameById(endStation.id));
        String positive = Timetable.getLocalizedName("Search");
        String negative = Timetable.getLocalizedName("Cancel");

        DialogUtils.showConfirmDialog(
                activity,
                title,
                message,
                positive,
                negative,
                (dialog, which) -> {
                    AppState.departureStation = Timetable.getUnoForStation(startStation.id);
                    AppState.arrivalStation = Timetable.getUnoForStation(endStation.id);

                    // Only for search type 4 is the date reset to now before the result screen
                    // opens.
                    if (AppState.searchTypeState == 4) {
                        AppState.searchDate = new Date();
                    }

                    forwardToParent(ResultFragment.newInstance());
                },
                null);
    }

    private void showStationMenu(IndexedLabel station) {
        String title = StationNames.getStationNameById(station.id);
        // Choice positions 0, 1 and 2 match Dep, Arr and Station, the values of which handled
        // below. -1 opens the dialog with nothing preselected.
        CharSequence[] items = new CharSequence[] {
            Timetable.getLocalizedName("Dep"),
            Timetable.getLocalizedName("Arr"),
            Timetable.getLocalizedName("Station")
        };

        DialogUtils.createAlertDialog(activity, title, null)
            .setSingleChoiceItems(items, -1, (dialog, which) -> {
                if (which == 0) {
                    // A station picked as departure is removed from the arrival and via slots, so
                    // it fills only one role. A line selection is dropped because search is passed
                    // as null.
                    if (endStation != null && endStation.id == station.id) {
                        endStation = null;
                    }
                    if (viaStation != null && viaStation.id == station.id) {
                        viaStation = null;
                    }
                    setSelection(null, station, endStation, viaStation);
                    confirmTrip();
                }
                else if (which == 1) {
                    // Likewise, a new arrival clears that station from the departure and via slots
                    // before confirmTrip checks for a complete trip.
                    if (startStation != null && startStation.id == station.id) {
                        startStation = null;
                    }
                    if (viaStation != null && viaStation.id == station.id) {
                        viaStation = null;
                    }
                    setSelection(null, startStation, station, viaStation);
                    confirmTrip();
                }
                else if (which == 2) {
                    forwardToParent(StationInfoFragment.newInstance(station.id, 2));
                }

                dialog.dismiss();
            })
            .setNegativeButton(Timetable.getLocalizedName("Cancel"), null)
            .show();
    }

    @Override
    public void onItemClick(View view, int position) {
        List<PointF> stops;
        PointF center;

        // Positions below the number of line results are lines, and the rest are stations offset
        // by that number. With 2 lines and 3 stations, position 3 is station index 1.
        if (position < searchResults.size()) {
            // From Line Search
            hideKeyboard();
            recyclerView.setVisibility(View.INVISIBLE);

            NamedIntList line = searchResults.get(position);
            setSelection(line, null, null, null);

            stops = MapStationUtil.getLinePoints(line);

            // Centres on the line's first stop only when it has stops.
            if (!stops.isEmpty()) {
                center = stops.get(0);
                metroView.centerOn(center);
            }
        }
        else if (position < searchResults.size() + stationResults.size()) {
            // From Station Search
            hideKeyboard();
            recyclerView.setVisibility(View.INVISIBLE);

            IndexedLabel station = stationResults.get(position - searchResults.size());

            // A station picked from the list becomes the via point and is cleared from the
            // departure or arrival slot if it held that role.
            if (startStation != null && startStation.id == station.id) {
                startStation = null;
            }
            if (endStation != null && endStation.id == station.id) {
                endStation = null;
            }
            setSelection(null, startStation, endStation, station);

            center = MapStationUtil.getStationPoint(station);
            metroView.centerOn(center);
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }

    @Override
    public void onInitView(@Nullable Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        // Uses the views looked up in onCreateView, so it must run after them.
        setupMetroView();
        bindClearButton();
        setupRecycler();
        // search can skip its work when the text matches the stored query, which starts empty.
        // refreshList is therefore called explicitly below so the list always gets an adapter.
        search("");
        // Starts with no selection, which clears the overlay and hides the clear button.
        setSelection(null, null, null, null);
        refreshList();

        Permissions.requestLocationPermission(activity);
    }

    /**
     * 创建界面
     * @param inflater  LayoutInflater
     * @param container 父容器
     * @param savedInstanceState 状态
     * @return 视图
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_metro, container, false);

        metroView = view.findViewById(R.id.metro_view);
        clearButton = view.findViewById(R.id.metro_clear_fab);
        recyclerView = view.findViewById(R.id.metro_recycler_view);

        // The search field uses the localized hint, and its listener sends text to search.
        setupToolbarWithSearch(view, Timetable.getLocalizedName("HintMetro"), createQueryListener());
        return view;
    }

}

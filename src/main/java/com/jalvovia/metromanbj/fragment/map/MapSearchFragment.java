/*
 * Map tab with a place search. Typing in the toolbar search box requests input tips for the
 * configured city, and the matching names fill a list; tapping one clears the map, drops a marker
 * for that tip and centres on it. Typed text is trimmed and compared with lastQuery, so an
 * unchanged query is not sent again, and an empty query clears the list. onCreateView binds the
 * views and the search toolbar. onInitView then sets up the map, location, nearby button and list,
 * and starts over the city centre.
 */
package com.jalvovia.metromanbj.fragment.map;

import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.adapter.ItemTouchClickListener;
import com.jalvovia.metromanbj.adapter.LanguageAdapter;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.Permissions;

import app.planner.StopRecord;
import app.planner.Timetable;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

//======================================================================================
public class MapSearchFragment extends MapBaseFragment
        implements ItemTouchClickListener.OnItemClickListener, Inputtips.InputtipsListener
{
    protected RecyclerView recyclerView;

    protected String lastQuery = "";
    /**
     * Holds only tips that have both a name and a point, in the order returned. List row positions
     * index into it, since updateTipList builds the rows in the same order.
     */
    List<Tip> tips = new ArrayList<>();

    //----------------------------------------------------------------------------------
    public static MapSearchFragment newInstance()
    {
        Bundle args = new Bundle();
        MapSearchFragment fragment = new MapSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onItemClick(View view, int position)
    {
        // Positions outside the tip list, such as negative ones, are ignored.
        if (position < 0) return;
        if (position > tips.size() - 1) return;

        hideKeyboard();
        // The list is hidden rather than cleared, so it reappears with its tips when the text
        // changes again.
        recyclerView.setVisibility(View.INVISIBLE);

        // Clearing first leaves only the chosen tip's marker on the map.
        aMap.clear();
        Marker tipMarker = createTipMarker(tips.get(position));
        moveCameraToMarker(tipMarker);
    }

    //----------------------------------------------------------------------------------
    @Override
    public boolean onBackPressed()
    {
        return super.handleBackPress();
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onInitView(@Nullable Bundle savedInstanceState)
    {
        super.onInitView(savedInstanceState);
        // The content size becomes mapSize, which is used when fitting several markers.
        Size mapSize = AppUtils.getContentSize(getContext());
        initMap(savedInstanceState, mapSize);
        enableMyLocation(true);
        setupNearbyButton();
        setupRecyclerView();

        StopRecord city = Timetable.city;
        // Starts over the timetable's city at zoom 12.
        moveCameraTo(12.0f,
                city.latitude, city.longitude);
        Permissions.requestStoragePermissions(activity);
    }

    //----------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = rootView.findViewById(R.id.map_view);
        nearbyButton = rootView.findViewById(R.id.map_nearby_fab);
        recyclerView = rootView.findViewById(R.id.map_recycler_view);
        // Builds a search toolbar with the map hint. Its listener uses recyclerView, which is
        // bound just above.
        setupToolbarWithSearch(rootView,
                Timetable.getLocalizedName("HintMap"), createQueryListener());
        return rootView;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onGetInputtips(List<Tip> tipList, int resultCode)
    {
        tips.clear();
        // Only result code 1000 keeps tips, and tips without a name or a point are dropped: the
        // list shows names and the marker needs a point. Any other result leaves the list empty.
        if (resultCode == 1000 && tipList != null){
            for (Tip tip : tipList){
                if (!StringUtils.isEmpty(tip.getName()) && tip.getPoint() != null) {
                    tips.add(tip);
                }
            }
        }
        updateTipList();
    }

    //----------------------------------------------------------------------------------
    protected Marker createTipMarker(Tip tip)
    {
        return addMarkerAt(
                tip.getName(), tip.getAddress(),
                tip.getPoint().getLatitude(), tip.getPoint().getLongitude(), null
        );
    }

    //----------------------------------------------------------------------------------
    protected SearchView.OnQueryTextListener createQueryListener()
    {
        return new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Each text change shows the list again and searches. Returning false leaves the
                // SearchView's own handling in place.
                recyclerView.setVisibility(View.VISIBLE);
                searchTips(newText);
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                searchTips(query);
                return false;
            }
        };
    }

    //----------------------------------------------------------------------------------
    protected void setupRecyclerView()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(
                new ItemTouchClickListener(activity, this));
        // The shared scroll listener hides the keyboard when the list is dragged.
        recyclerView.addOnScrollListener(createScrollListener());
    }

    //----------------------------------------------------------------------------------
    protected void updateTipList()
    {
        List<String> tipList = new ArrayList<>();
        for (Tip tip: tips){
            tipList.add(tip.getName());
        }
        // Builds a new adapter on each update from the tip names, in the same order as tips.
        recyclerView.setAdapter(new LanguageAdapter(tipList));
    }

    //----------------------------------------------------------------------------------
    protected void searchTips(String query)
    {
        String plainQuery = query.trim();
        // Examples: "  " trims to empty and clears the list; " cafe " after "cafe" matches
        // lastQuery and sends nothing; "caf" differs and is requested.
        if (StringUtils.isEmpty(plainQuery)){
            lastQuery = "";
            tips.clear();
            updateTipList();
        }
        else if (StringUtils.isSame(plainQuery, lastQuery)){
            // No need to query again
        }
        else{
            lastQuery = plainQuery;
            requestTips(plainQuery);
        }
    }

    //----------------------------------------------------------------------------------
    protected void requestTips(String query)
    {
        // Tips are limited to the city from AppSettings; the asynchronous answer arrives in
        // onGetInputtips.
        InputtipsQuery inputTips = new InputtipsQuery(query, AppSettings.getCityName());
        inputTips.setCityLimit(true);
        Inputtips inputTipServer = new Inputtips(activity, inputTips);
        inputTipServer.setInputtipsListener(this);
        inputTipServer.requestInputtipsAsyn();
    }
}

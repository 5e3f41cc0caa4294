/*
 * Hosts the app's five bottom tabs and switches among their child fragments. onCreateView inflates
 * the layout and builds the bottom bar, whose selection listener shows one tab fragment and hides
 * the one selected before. onActivityCreated later fills the tabFragments array. It either creates
 * all five fragments and loads them into the tab container, or, when a SearchFragment child
 * already exists, looks the existing children up again. Tab positions in the bar must match
 * indexes in the array: 0 search, 1 metro, 2 map, 3 station, 4 settings.
 */
package com.jalvovia.metromanbj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.fragment.map.MapSearchFragment;
import com.jalvovia.metromanbj.ui.fragment.SearchFragment;
import com.jalvovia.metromanbj.ui.search.MetroSearchFragment;
import com.jalvovia.metromanbj.ui.setting.SettingFragment;
import com.jalvovia.metromanbj.ui.station.StationFragment;
import com.jalvovia.metromanbj.view.BottomBar;
import com.jalvovia.metromanbj.view.TabView;

import app.planner.Timetable;

import screen.ScreenFragment;

//======================================================================================
public class MainFragment extends ScreenFragment
{
    private BottomBar bottomBar = null;
    /**
     * Indexed by tab position. setupTabs fills it in onActivityCreated, which runs after
     * setupBottomBar, so the slots are null until then.
     */
    private ScreenFragment[] tabFragments = new ScreenFragment[5];

    //----------------------------------------------------------------------------------
    private void setupBottomBar()
    {
        // Tabs must be added in the same order in which setupTabs fills tabFragments, because the
        // listener indexes the array by tab position.
        bottomBar.addTab(new TabView(
                activity, R.drawable.tab_search, Timetable.getLocalizedName("Search")));
        bottomBar.addTab(new TabView(
                activity, R.drawable.tab_metro, Timetable.getLocalizedName("Metro")));
        bottomBar.addTab(new TabView(
                activity, R.drawable.tab_map, Timetable.getLocalizedName("Map")));
        bottomBar.addTab(new TabView(
                activity, R.drawable.tab_station, Timetable.getLocalizedName("Station")));
        bottomBar.addTab(new TabView(
                activity, R.drawable.tab_setting, Timetable.getLocalizedName("Setting")));
        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener(){
            @Override public void onTabSelected(int newIndex, int oldIndex)
            {
                // Shows the new tab's fragment and hides the old one; it relies on setupTabs
                // having filled the array.
                showHide(tabFragments[newIndex], tabFragments[oldIndex]);
            }
            // Unselect and reselect need no action, because onTabSelected already handles both the
            // shown and the hidden tab.
            @Override public void onTabUnselected(int prevIndex){}
            @Override public void onTabReselected(int currentIndex){}
        });
        // Makes the first tab, search, the starting tab.
        bottomBar.setCurrentItem(0);
    }

    //----------------------------------------------------------------------------------
    private void setupTabs()
    {
        // Reuse the tab fragments if they already exist
        ScreenFragment fragmentSearch =
                findChildFragment(SearchFragment.class);
        // Whether a SearchFragment child exists decides the branch. If none exists, all five
        // fragments are created new; otherwise all five are looked up, for example when the
        // fragment manager has kept the children.
        if (fragmentSearch == null){
            tabFragments[0] = SearchFragment.newInstance();
            tabFragments[1] = MetroSearchFragment.newInstance();
            tabFragments[2] = MapSearchFragment.newInstance();
            tabFragments[3] = StationFragment.newInstance();
            tabFragments[4] = SettingFragment.newInstance();
            // Loads all five into the tab container, with index 0 matching the first tab that
            // setupBottomBar selects.
            loadRootFragments(R.id.tab_container, 0, tabFragments);
        }
        else{
            // Looks up each existing child by its class, which assumes each class appears only
            // once among the children.
            tabFragments[0] = findChildFragment(SearchFragment.class);
            tabFragments[1] = findChildFragment(MetroSearchFragment.class);
            tabFragments[2] = findChildFragment(MapSearchFragment.class);
            tabFragments[3] = findChildFragment(StationFragment.class);
            tabFragments[4] = findChildFragment(SettingFragment.class);
        }
    }

    //----------------------------------------------------------------------------------
    public static MainFragment newInstance()
    {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        // An empty argument bundle is attached; no values are passed in.
        fragment.setArguments(args);
        return fragment;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Tabs are set up here, after onCreateView has built the view and the bottom bar.
        setupTabs();
    }

    //----------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // bottomBar must be assigned before setupBottomBar, which uses it directly.
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        setupBottomBar();
        return rootView;
    }
}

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

import g.a.a.j;

//======================================================================================
public class MainFragment extends j
{
    private BottomBar bottomBar = null;
    private j[] tabFragments = new j[5];

    //----------------------------------------------------------------------------------
    private void setupBottomBar()
    {
        bottomBar.addTab(new TabView(
                b_3, R.drawable.tab_search, Timetable.getLocalizedName("Search")));
        bottomBar.addTab(new TabView(
                b_3, R.drawable.tab_metro, Timetable.getLocalizedName("Metro")));
        bottomBar.addTab(new TabView(
                b_3, R.drawable.tab_map, Timetable.getLocalizedName("Map")));
        bottomBar.addTab(new TabView(
                b_3, R.drawable.tab_station, Timetable.getLocalizedName("Station")));
        bottomBar.addTab(new TabView(
                b_3, R.drawable.tab_setting, Timetable.getLocalizedName("Setting")));
        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener(){
            @Override public void onTabSelected(int prevIndex, int currentIndex)
            {
                // Switches the fragment shown from the previous tab's slot to the current one; it
                // relies on setupTabs having filled the array.
                p(tabFragments[prevIndex], tabFragments[currentIndex]);
            }
            @Override public void onTabUnselected(int prevIndex){}
            @Override public void onTabReselected(int currentIndex){}
        });
        bottomBar.setCurrentItem(0);
    }

    //----------------------------------------------------------------------------------
    private void setupTabs()
    {
        // Reuse the tab fragments if they already exist
        j fragmentSearch =
                l(SearchFragment.class);
        if (fragmentSearch == null){
            tabFragments[0] = SearchFragment.newInstance();
            tabFragments[1] = MetroSearchFragment.newInstance();
            tabFragments[2] = MapSearchFragment.newInstance();
            tabFragments[3] = StationFragment.newInstance();
            tabFragments[4] = SettingFragment.newInstance();
            // Adds all five into tab_container and shows index 0, the same tab the bottom bar
            // selects first.
            n(R.id.tab_container, 0, tabFragments);
        }
        else{
            tabFragments[0] = l(SearchFragment.class);
            tabFragments[1] = l(MetroSearchFragment.class);
            tabFragments[2] = l(MapSearchFragment.class);
            tabFragments[3] = l(StationFragment.class);
            tabFragments[4] = l(SettingFragment.class);
        }
    }

    //----------------------------------------------------------------------------------
    public static MainFragment newInstance()
    {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //----------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Tabs are set up here, after onCreateView has built the bottom bar.
        super.onActivityCreated(savedInstanceState);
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
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        setupBottomBar();
        return rootView;
    }
}

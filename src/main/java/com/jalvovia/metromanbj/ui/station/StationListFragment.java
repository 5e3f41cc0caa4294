/*
 * Shared base for searchable station lists. It keeps three parallel lists (index titles, index
 * entries and station groups), filtered copies of the entries and groups, and the last query.
 * Subclasses bind recyclerView and sideBar, then call addIndexAndStations, setupRecyclerView,
 * setupSideBar and filterStations in that order. Filtering refills the filtered lists through
 * StationSearch and rebuilds the adapter. On a click, the row position is mapped back to a
 * station, which is handed to onStationSelected for subclasses to act on.
 */
package com.jalvovia.metromanbj.ui.station;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.jalvovia.metromanbj.adapter.ItemTouchClickListener;
import com.jalvovia.metromanbj.adapter.SettingAdapter;
import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.fragment.BaseFragment;
import com.jalvovia.metromanbj.route.StationSearch;

import app.records.IndexedLabel;
import app.records.NamedIntList;
import app.util.FormatUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StationListFragment extends BaseFragment
        implements ItemTouchClickListener.OnItemClickListener {

    /**
     * indexTitles, indexStations and stationGroups are kept in step: entry i of each describes the
     * same group, so every insertion must go into all three at the same position.
     */
    protected List<String> indexTitles;
    protected List<NamedIntList> indexStations;
    protected List<List<IndexedLabel>> stationGroups;
    protected String query;
    protected List<NamedIntList> filteredStations;
    protected List<List<IndexedLabel>> filteredGroups;
    protected SettingAdapter adapter;

    protected RecyclerView recyclerView;
    protected WaveSideBar sideBar;

    /**
     * Both start at 0 and are passed to StationSearch.buildResult on every adapter rebuild; a
     * subclass sets them once a location is known.
     */
    protected double latitude;
    protected double longitude;

    public StationListFragment() {
        super();
        indexTitles = new ArrayList<>();
        indexStations = new ArrayList<>();
        stationGroups = new ArrayList<>();
        query = "";
        filteredStations = new ArrayList<>();
        filteredGroups = new ArrayList<>();
        latitude = 0;
        longitude = 0;
    }

    /**
     * 创建搜索框的查询监听器，输入变化或提交时过滤车站。
     */
    protected SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterStations(query);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterStations(query);
                return false;
            }
        };
    }

    /**
     * 设置RecyclerView的布局、点击监听器和滚动监听器。
     */
    protected void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // This fragment is the click listener, so taps reach onItemClick, which resolves the
        // position through the current adapter.
        recyclerView.addOnItemTouchListener(new ItemTouchClickListener(activity, this));
        recyclerView.addOnScrollListener(createScrollListener());
    }

    /**
     * 根据索引标题设置侧边栏，并在选择变化时滚动列表。
     */
    protected void setupSideBar() {
        sideBar.setIndexItems(FormatUtils.toStringArray(indexTitles));
        sideBar.setOnSelectIndexItemListener((indexTitle) -> {
            // A title that is not in indexTitles gives -1, and the list then does not scroll.
            int listIndex = indexTitles.indexOf(indexTitle);
            if (listIndex >= 0) {
                // adapter is assigned only in refreshAdapter, so filterStations must have run
                // before a side bar selection can be turned into a row position.
                int position = adapter.positionOfIndex(listIndex);
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    /**
     * 根据过滤后的车站列表创建新的适配器。
     */
    protected void refreshAdapter() {
        // A new adapter is built and set each time rather than updating the old one, so adapter
        // always matches the current filteredStations and filteredGroups.
        adapter = StationSearch.buildResult(filteredStations, filteredGroups, this.latitude, this.longitude);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 根据查询字符串过滤车站并更新适配器；查询为空或发生变化时才重新过滤。
     */
    protected void filterStations(String query) {
        // The query is trimmed and lower-cased before the comparison, so "  Line " becomes "line".
        query = query.trim().toLowerCase();
        // An empty query always filters again, which lets callers rebuild after the groups change.
        // A non-empty query equal to the last one is skipped; for example, typing "ab" and then
        // submitting "ab" filters only once.
        if (StringUtils.isEmpty(query) || !StringUtils.isEqual(query, this.query)) {
            this.query = query;
            // StationSearch.filterStations fills these new empty lists as output parameters.
            this.filteredStations = new ArrayList<>();
            this.filteredGroups = new ArrayList<>();
            StationSearch.filterStations(query, indexStations, stationGroups, filteredStations, filteredGroups);
            refreshAdapter();
        }
        // This runs even when filtering was skipped.
        updateSideBarVisibility();
    }

    /**
     * 查询为空时显示侧边栏，否则隐藏。
     */
    protected void updateSideBarVisibility() {
        sideBar.setVisibility(StringUtils.isEmpty(query) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 点击列表项时收起键盘，并处理选中的车站。
     */
    @Override
    public void onItemClick(View view, int position) {
        hideKeyboard();
        // The position is resolved against the current adapter and filteredGroups; a null result
        // means the click is ignored after the keyboard has been hidden.
        IndexedLabel station = StationSearch.getStationAt(adapter, filteredGroups, position);
        if (station != null) onStationSelected(station);
    }

    /**
     * 车站被选中时调用，默认为空，子类可重写。
     */
    protected void onStationSelected(IndexedLabel station) {

    }

    /**
     * 添加车站索引和车站列表；需要时先添加历史车站。
     */
    protected void addIndexAndStations(Boolean findHistory) {
        if (findHistory) {
            List<IndexedLabel> history = AppSettings.findHistoryStations();
            // The "#" history group is added only when there is some history; its index entry uses
            // Integer.MIN_VALUE.
            if (history.size() > 0) {
                indexTitles.add("#");
                indexStations.add(new NamedIntList(Integer.MIN_VALUE, "#"));
                stationGroups.add(history);
            }
        }
        // Line groups are appended after any history group, which keeps the three lists aligned;
        // calling this twice appends the groups a second time.
        indexTitles.addAll(AppState.lineNames);
        indexStations.addAll(AppState.namedLines);
        stationGroups.addAll(AppState.lineStations);
    }
}

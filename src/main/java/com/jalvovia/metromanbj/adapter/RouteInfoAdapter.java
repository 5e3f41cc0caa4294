/*
 * Builds the scrolling station page: an info header, optional station-info label rows, one section
 * per line listing its routes and time ranges, and a footer banner. getItemCount, getItemViewType,
 * onBindViewHolder and onItemClick each walk the same flat position layout from the top. They
 * subtract the size of each block until the position falls inside one, so the counting helpers
 * headerRowCount, countSectionRows and countSubRows must match what the walkers expect. Station
 * info and line groups are read once in the constructor, and every later count uses those values.
 * Taps on info labels open text or a URL through the presenter, and taps on route or time rows
 * open that route's timetable.
 */
package com.jalvovia.metromanbj.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AdBanner;
import com.jalvovia.metromanbj.data.StationNames;
import com.jalvovia.metromanbj.route.RouteTextBuilder;
import com.jalvovia.metromanbj.route.TimetableHelper;
import com.jalvovia.metromanbj.ui.station.InfoTextFragment;
import com.jalvovia.metromanbj.ui.station.StationInfoFragment;
import com.jalvovia.metromanbj.ui.station.TimetableFragment;
import app.planner.Timetable;
import app.planner.info.StationInfo;
import app.records.IndexedRoute;
import app.records.NamedIntList;
import app.records.WideRecord;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Example layout with two info labels and one line whose single route has two time ranges: 0 info
 * header; 1 label, 2 split row, 3 label; 4 split section; 5 line header; 6 split row; 7 way row; 8
 * and 9 time rows; 10 time end row; 11 split section; 12 footer. getItemCount gives (3 + 1) + (6 +
 * 1) + 1 + 1 = 13 for that case.
 */
public class RouteInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchClickListener.OnItemClickListener {
    // Global
    private StationInfoFragment      g_objPresenter  ;
    /**
     * Decides which info labels exist; countInfoEntries, getInfoLabels and the click handlers all
     * read it.
     */
    private StationInfo              g_objInfo       ;
    /**
     * One entry per line section, in display order; the routeGroups of each entry become that
     * section's route blocks.
     */
    private List<TimetableHelper.LineGroup> g_arrLineGroup;

    public RouteInfoAdapter(StationInfoFragment objPresenter) {
        this.g_objPresenter   = objPresenter;
        // Both lookups use the presenter's station and are only made here, so rows always reflect
        // the data as it was when the adapter was created.
        this.g_objInfo        = Timetable.getStationInfo(g_objPresenter.station);
        this.g_arrLineGroup   = TimetableHelper.getLineGroups(g_objPresenter.station);
    }

    // Utils
    private void bindStation(@NonNull RecyclerView.ViewHolder objHolder, int intBase) {
        // Within the info block, even offsets are label rows and odd offsets are split rows, which
        // have nothing to bind. For example, offset 2 shows label 1.
        if (intBase % 2 == 0) {
            StationHolder objTargetHolder   = (StationHolder) objHolder;
            int           intLabelIndex     = intBase / 2;

            objTargetHolder.bind(intLabelIndex);
        }
    }

    private void bindSection(@NonNull RecyclerView.ViewHolder objHolder, TimetableHelper.LineGroup objGroup, int intBase) {
        // Offset 0 of a section is the line header. The offsets after it are route blocks, each
        // made of a split row followed by countSubRows rows.
        if (intBase == 0) {
            LineHolder objTargetHolder = (LineHolder) objHolder;

            objTargetHolder.bind(objGroup.line);
        } else {
            int intRouteOffset = intBase - 1;

            for (TimetableHelper.RouteGroup objItem : objGroup.routeGroups) {
                int intSubRowCount  = countSubRows(objItem);

                if (intRouteOffset == 0) {
                    // Bad Clicking Area
                    return;
                } else if (intRouteOffset <= intSubRowCount) {
                    List<TimetableHelper.RouteGroup> arrList  = objGroup.routeGroups;
                    // Only the last route block of this section gets a bottom rounded end row. The
                    // block is found by object identity against the last list entry.
                    TimetableHelper.RouteGroup       objLast  = arrList.get(arrList.size() - 1);

                    bindSubItem(objHolder, objItem, intRouteOffset - 1, objItem == objLast);
                    return;
                }

                // Skips this whole block: its split row plus its sub rows. A block with two time
                // ranges takes 1 + 4 = 5 offsets.
                intRouteOffset -= intSubRowCount + 1;
            }
        }
    }

    private void bindSubItem(@NonNull RecyclerView.ViewHolder objHolder, TimetableHelper.RouteGroup objRouteItem, int intOrder, boolean blnLast) {
        // Sub-row order: 0 is the way row, 1 to timeRanges.size() are time rows, and the next one
        // is the end row. subViewType uses the same split, so the holder cast matches the created
        // view.
        if (intOrder == 0) {
            WayHolder objTargetHolder  = (WayHolder) objHolder;

            objTargetHolder.bind(objRouteItem.route);
        } else if (intOrder <= objRouteItem.timeRanges.size()) {
            TimeHolder objTargetHolder = (TimeHolder) objHolder;
            int        intTimeIndex    = intOrder - 1;

            objTargetHolder.bind(objRouteItem.timeRanges.get(intTimeIndex));
        } else {
            TimeEndHolder objTargetHolder = (TimeEndHolder) objHolder;

            objTargetHolder.bind(blnLast);
        }
    }

    /**
     * A label row is matched to its action by comparing its text with the localized names, not by
     * its position. If two localized names were equal, the exit branch would win.
     */
    private void onInfoItemClick(int intBase) {
        if (intBase % 2 == 0) {
            int    intLabelIndex = intBase / 2;
            List<String> arrList = getInfoLabels();
            String       strKey  = arrList.get(intLabelIndex);

            if (StringUtils.equal(strKey, Timetable.getLocalizedName("InfoExit"))) {
                // Text takes precedence over a URL: when both are present, the text fragment opens
                // and the URL is ignored.
                if (! StringUtils.isEmpty(g_objInfo.exitInfo)) {
                    g_objPresenter.start(InfoTextFragment.newInstance(g_objPresenter.station, g_objInfo.exitInfo));
                } else if (! StringUtils.isEmpty(g_objInfo.exitUrl)) {
                    AppUtils.openUrl(g_objPresenter.getActivity(), g_objInfo.exitUrl);
                }
            } else if (StringUtils.equal(strKey, Timetable.getLocalizedName("InfoFacility"))) {
                if (! StringUtils.isEmpty(g_objInfo.facilityInfo)) {
                    g_objPresenter.start(InfoTextFragment.newInstance(g_objPresenter.station, g_objInfo.facilityInfo));
                } else if (! StringUtils.isEmpty(g_objInfo.facilityUrl)) {
                    AppUtils.openUrl(g_objPresenter.getActivity(), g_objInfo.facilityUrl);
                }
            } else if (StringUtils.equal(strKey, Timetable.getLocalizedName("InfoFloor"))) {
                // Floor info has no text form, so only its URL is opened.
                if (! StringUtils.isEmpty(g_objInfo.floorUrl)) {
                    AppUtils.openUrl(g_objPresenter.getActivity(), g_objInfo.floorUrl);
                }
            }
        }
    }

    private void onSectionItemClick(TimetableHelper.LineGroup objGroup, int intBase) {
        // A tap on the line header does nothing.
        if (intBase == 0) {
            ;
        } else {
            int intRouteOffset = intBase - 1;

            for (TimetableHelper.RouteGroup objItem : objGroup.routeGroups) {
                int intSubRowCount = countSubRows(objItem);

                if (intRouteOffset == 0) {
                    // Bad Clicking Area
                    return;
                } else if (intRouteOffset <= intSubRowCount) {
                    onSubItemClick(objItem, intRouteOffset - 1);
                    return;
                }

                intRouteOffset -= intSubRowCount + 1;
            }
        }
    }

    private void onSubItemClick(TimetableHelper.RouteGroup objRouteItem, int intOrder) {
        // Both the way row and the first time row open the timetable at index 0, because time
        // order 1 maps to 1 - 1 = 0. The end row, at order timeRanges.size() + 1, matches neither
        // branch and does nothing.
        if (intOrder == 0) {
            g_objPresenter.start(TimetableFragment.newInstance(g_objPresenter.station, objRouteItem.route.id, 0));
        } else if (intOrder <= objRouteItem.timeRanges.size()) {
            g_objPresenter.start(TimetableFragment.newInstance(g_objPresenter.station, objRouteItem.route.id, intOrder - 1));
        }
    }

    @Override
    public void onItemClick(View objView, int intIndex) {
        // Position 0 is the info header. Its icons send their own clicks to the presenter.
        if (intIndex == 0) {
            return;
        }

        int intBase       = intIndex - 1;
        int intInfoCount  = headerRowCount();

        if (intInfoCount > 0) {
            if (intBase < intInfoCount) {
                onInfoItemClick(intBase);
                return;
            } else if (intBase == intInfoCount) {
                // Bad Clicking Area
                return;
            } else {
                // Past the info block, its rows and its split section are dropped so the first
                // line section starts at base 0. With three info rows, position 5 becomes base 4,
                // then 4 - 4 = 0.
                intBase -= intInfoCount + 1;
            }
        }

        // Each section is followed by one split section row, which is why 1 is added when skipping
        // a section.
        for (TimetableHelper.LineGroup objItem : g_arrLineGroup) {
            int intGroupCount = countSectionRows(objItem);

            if (intBase < intGroupCount) {
                onSectionItemClick(objItem, intBase);
                return;
            } else if (intBase == intGroupCount) {
                // Bad Clicking Area
                return;
            }

            intBase -= intGroupCount + 1;
        }

        // Positions after the last section end here, including the footer, and do nothing.
        ;
    }

    // Header
    private class InfoHeaderHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView       g_objMainTitle  ;
        private TextView       g_objSubTitle   ;
        private RelativeLayout g_objDepLayout  ;
        private ImageView      g_objDepIcon    ;
        private TextView       g_objDepText    ;
        private RelativeLayout g_objArrLayout  ;
        private ImageView      g_objArrIcon    ;
        private TextView       g_objArrText    ;
        private RelativeLayout g_objMetroLayout;
        private ImageView      g_objMetroIcon  ;
        private TextView       g_objMetroText  ;
        private RelativeLayout g_objMapLayout  ;
        private ImageView      g_objMapIcon    ;
        private TextView       g_objMapText    ;

        private InfoHeaderHolder(View objView) {
            super(objView);

            // Global
            g_objMainTitle   = objView.findViewById(R.id.info_header_main);
            g_objSubTitle    = objView.findViewById(R.id.info_header_sub );
            g_objDepLayout   = objView.findViewById(R.id.info_header_dep   );
            g_objDepIcon     = objView.findViewById(R.id.info_header_dep_icon);
            g_objDepText     = objView.findViewById(R.id.info_header_dep_text);
            g_objArrLayout   = objView.findViewById(R.id.info_header_arr   );
            g_objArrIcon     = objView.findViewById(R.id.info_header_arr_icon);
            g_objArrText     = objView.findViewById(R.id.info_header_arr_text);
            g_objMetroLayout = objView.findViewById(R.id.info_header_metro   );
            g_objMetroIcon   = objView.findViewById(R.id.info_header_metro_icon);
            g_objMetroText   = objView.findViewById(R.id.info_header_metro_text);
            g_objMapLayout   = objView.findViewById(R.id.info_header_map   );
            g_objMapIcon     = objView.findViewById(R.id.info_header_map_icon);
            g_objMapText     = objView.findViewById(R.id.info_header_map_text);
        }

        /**
         * Runs on every bind, so texts and click listeners are applied again to recycled headers.
         * The presenter receives clicks from all four icons.
         */
        private void bind() {
            g_objMainTitle.setText(StationNames.getStationNameById(g_objPresenter.station));
            g_objSubTitle.setText(StationNames.getStationSubtitleById(g_objPresenter.station));

            g_objDepIcon.setOnClickListener(g_objPresenter);
            g_objDepText.setText(Timetable.getLocalizedName("Dep"));
            g_objArrIcon.setOnClickListener(g_objPresenter);
            g_objArrText.setText(Timetable.getLocalizedName("Arr"));
            g_objMetroIcon.setOnClickListener(g_objPresenter);
            g_objMetroText.setText(Timetable.getLocalizedName("Metro"));
            g_objMapIcon.setOnClickListener(g_objPresenter);
            g_objMapText.setText(Timetable.getLocalizedName("Map"));

            // The departure and arrival shortcuts appear only when the presenter's from value is
            // 0. Both branches set visibility so a recycled header does not keep the other state.
            if (g_objPresenter.from == 0) {
                g_objDepLayout.setVisibility(View.VISIBLE);
                g_objArrLayout.setVisibility(View.VISIBLE);
            } else {
                g_objDepLayout.setVisibility(View.GONE);
                g_objArrLayout.setVisibility(View.GONE);
            }

            // Metro and map are shown in every case.
            g_objMetroLayout.setVisibility(View.VISIBLE);
            g_objMapLayout.setVisibility(View.VISIBLE);
        }
    }

    // Station
    private class StationHolder extends RecyclerView.ViewHolder {
        // Global
        private RelativeLayout g_objRowLayout;
        private TextView       g_objTitleView;

        private StationHolder(View objView) {
            super(objView);

            // Global
            g_objRowLayout = objView.findViewById(R.id.info_station_row  );
            g_objTitleView = objView.findViewById(R.id.info_station_title);
        }

        /**
         * Builds the label list again on each bind. intIndex stays in range only while
         * getInfoLabels agrees with countInfoEntries. The backgrounds give the block rounded ends:
         * a single label gets the fully rounded shape; otherwise the first label gets the top
         * shape, the last gets the bottom shape, and the middle ones get the plain colour. With
         * three labels, index 1 is plain.
         */
        private void bind(int intIndex) {
            List<String> arrList = getInfoLabels();

            if (arrList.size() == 1) {
                g_objRowLayout.setBackgroundResource(R.drawable.shape_info);
            } else if (intIndex == 0) {
                g_objRowLayout.setBackgroundResource(R.drawable.shape_info_up);
            } else if (intIndex == arrList.size() - 1) {
                g_objRowLayout.setBackgroundResource(R.drawable.shape_info_down);
            } else {
                g_objRowLayout.setBackgroundResource(R.color.metroman_info_back);
            }

            g_objTitleView.setText(arrList.get(intIndex));
        }
    }

    // LineHeader
    private static class LineHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objIconView      ;
        private TextView g_objNameView      ;
        private TextView g_objTimetableView ;

        private LineHolder(View objView) {
            super(objView);

            // Global
            g_objIconView      = objView.findViewById(R.id.info_line_icon     );
            g_objNameView      = objView.findViewById(R.id.info_line_name     );
            g_objTimetableView = objView.findViewById(R.id.info_line_timetable);
        }

        private void bind(NamedIntList objItem) {
            // The icon text and colour come from the record's shortName and code. The colour is only
            // applied when the background is a GradientDrawable.
            WideRecord objUno = Timetable.getUnoForLine(objItem.id);

            g_objIconView.setText(objUno.shortName);
            Drawable objIconBack = g_objIconView.getBackground();

            if (objIconBack instanceof GradientDrawable) {
                // mutate gives this view its own drawable state, so setting this line's colour
                // does not recolour other views that share the same background resource.
                GradientDrawable objDrawable = (GradientDrawable) objIconBack.mutate();

                objDrawable.setColor(RouteTextBuilder.getLineColor(objUno.code));
            }

            g_objNameView.setText(StationNames.getLineNameById(objItem.id));
            g_objTimetableView.setText(Timetable.getLocalizedName("Timetable"));
        }
    }

    // LineRow
    private static class WayHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objNameView;

        private WayHolder(View objView) {
            super(objView);

            // Global
            g_objNameView = objView.findViewById(R.id.info_way_name);
        }

        private void bind(IndexedRoute objItem) {
            // The way name is looked up by the route's id, and TimetableHelper.setRouteText lays
            // it out in the view.
            TimetableHelper.setRouteText(g_objNameView, StationNames.getNameByLineId(objItem.id));
        }
    }

    // TimeRow
    private static class TimeHolder extends RecyclerView.ViewHolder {
        // Global
        private TextView g_objTitleView;
        private TextView g_objTextView ;

        private TimeHolder(View objView) {
            super(objView);

            // Global
            g_objTitleView = objView.findViewById(R.id.info_time_title);
            g_objTextView  = objView.findViewById(R.id.info_time_text );
        }

        private void bind(TimetableHelper.TimeRange objRange) {
            // Both texts come from the same TimeRange, which lines up with the time order chosen
            // in bindSubItem.
            g_objTitleView.setText(objRange.stationName);
            g_objTextView.setText(objRange.timeRange);
        }
    }

    // TimeEndRow
    private static class TimeEndHolder extends RecyclerView.ViewHolder {
        // Global
        private RelativeLayout g_objTimeEndRow;

        private TimeEndHolder(View objView) {
            super(objView);

            // Global
            g_objTimeEndRow = objView.findViewById(R.id.info_time_end_row);
        }

        /**
         * Only the last route block's end row gets the bottom rounded background. Otherwise the
         * row gets the inflated plain background back.
         */
        private void bind(boolean blnLast) {
            if (blnLast) {
                g_objTimeEndRow.setBackgroundResource(R.drawable.shape_info_down);
            } else {
                g_objTimeEndRow.setBackgroundResource(R.color.metroman_info_back);
            }
        }
    }

    // Footer
    private static class FooterHolder extends RecyclerView.ViewHolder {
        private FooterHolder(View objView) {
            super(objView);
        }

        private void bind() {
            // The banner is requested on every bind of the footer. The footer's own view is passed
            // as the container, and R.id.info_ad is the target inside it.
            AdBanner.showBottomBanner(AppContext.getAppContext(), itemView, R.id.info_ad);
        }
    }

    // Empty
    private static class EmptyHolder extends RecyclerView.ViewHolder {
        /**
         * Used for view type 0 and any unknown type, so an unmatched position still gets a view.
         */
        private EmptyHolder(View objView) {
            super(objView);
        }
    }

    // SplitRow
    private static class SplitRowHolder extends RecyclerView.ViewHolder {
        /**
         * Split rows and split sections carry no data and are never bound; onBindViewHolder
         * returns early for them.
         */
        private SplitRowHolder(View objView) {
            super(objView);
        }
    }

    // SplitSection
    private static class SplitSectionHolder extends RecyclerView.ViewHolder {
        private SplitSectionHolder(View objView) {
            super(objView);
        }
    }

    // Adapter override
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup objGroup, int intViewType) {
        // The type numbers here must match those from getItemViewType, headerViewType,
        // sectionViewType and subViewType: 1 info header, 2 split section, 3 split row, 4 label, 5
        // line header, 6 way, 7 time, 8 time end, 9 footer.
        RecyclerView.ViewHolder objHolder;

        if (intViewType == 1) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_header, objGroup, false);

            objHolder = new InfoHeaderHolder(objView);
        } else if (intViewType == 2) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_split_section, objGroup, false);

            objHolder = new SplitSectionHolder(objView);
        } else if (intViewType == 3) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_split_row, objGroup, false);

            objHolder = new SplitRowHolder(objView);
        } else if (intViewType == 4) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_station, objGroup, false);

            objHolder = new StationHolder(objView);
        } else if (intViewType == 5) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_line, objGroup, false);

            objHolder = new LineHolder(objView);
        } else if (intViewType == 6) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_way, objGroup, false);

            objHolder = new WayHolder(objView);
        } else if (intViewType == 7) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_time, objGroup, false);

            objHolder = new TimeHolder(objView);
        } else if (intViewType == 8) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_time_end, objGroup, false);

            objHolder = new TimeEndHolder(objView);
        } else if (intViewType == 9) {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_info_footer, objGroup, false);

            objHolder = new FooterHolder(objView);
        } else {
            View objView = LayoutInflater.from(objGroup.getContext()).inflate(R.layout.list_item_none, objGroup, false);

            objHolder = new EmptyHolder(objView);
        }

        return objHolder;
    }

    // Info rows alternate with split rows
    private int headerRowCount() {
        // n labels become n rows separated by n - 1 split rows, so 3 labels give 5 rows. Zero
        // labels give 0, and the walkers then leave out the whole info block, including its
        // trailing split section.
        int intLabelCount = countInfoEntries();

        return intLabelCount > 0 ? intLabelCount * 2 - 1 : intLabelCount;
    }

    private int headerViewType(int intBase) {
        // Even offsets are labels and odd ones are split rows; with 3 labels, offsets 0, 2 and 4
        // are labels.
        return intBase % 2 == 0 ? 4 : 3;
    }

    private List<String> getInfoLabels() {
        // The conditions and their order must stay the same as in countInfoEntries. Row counts
        // come from that method, while StationHolder and onInfoItemClick index into this list.
        // Each call builds a new list and looks up the localized names again.
        List<String> arrInfoLabels = new ArrayList<String>();

        if (! StringUtils.isEmpty(g_objInfo.exitInfo) || ! StringUtils.isEmpty(g_objInfo.exitUrl)) {
            arrInfoLabels.add(Timetable.getLocalizedName("InfoExit"));
        }

        if (! StringUtils.isEmpty(g_objInfo.facilityInfo) || ! StringUtils.isEmpty(g_objInfo.facilityUrl)) {
            arrInfoLabels.add(Timetable.getLocalizedName("InfoFacility"));
        }

        if (! StringUtils.isEmpty(g_objInfo.floorUrl)) {
            arrInfoLabels.add(Timetable.getLocalizedName("InfoFloor"));
        }

        return arrInfoLabels;
    }

    private int countInfoEntries() {
        // Counts the same three conditions as getInfoLabels without building the label strings.
        int intLabelCount = 0;

        if (! StringUtils.isEmpty(g_objInfo.exitInfo) || ! StringUtils.isEmpty(g_objInfo.exitUrl)) {
            intLabelCount++;
        }

        if (! StringUtils.isEmpty(g_objInfo.facilityInfo) || ! StringUtils.isEmpty(g_objInfo.facilityUrl)) {
            intLabelCount++;
        }

        if (! StringUtils.isEmpty(g_objInfo.floorUrl)) {
            intLabelCount++;
        }

        return intLabelCount;
    }

    private int sectionViewType(TimetableHelper.LineGroup objGroup, int intBase) {
        // Section offset 0 is the line header (type 5). Later offsets are split into route blocks
        // as in bindSection. For one route block with two time ranges, offset 1 is its split row
        // (3), 2 the way row (6), 3 and 4 the time rows (7), and 5 the end row (8).
        if (intBase == 0) {
            return 5;
        } else {
            int intRouteOffset = intBase - 1;

            for (TimetableHelper.RouteGroup objItem : objGroup.routeGroups) {
                int intSubRowCount = countSubRows(objItem);

                if (intRouteOffset == 0) {
                    return 3;
                } else if (intRouteOffset <= intSubRowCount) {
                    // Steps past the block's split row so that order 0 is the way row.
                    intRouteOffset--;
                    return subViewType(objItem, intRouteOffset);
                }

                intRouteOffset -= intSubRowCount + 1;
            }

            // Reached only for an offset beyond every route block; 0 selects the empty row layout.
            return 0;
        }
    }

    private int subViewType(TimetableHelper.RouteGroup objRouteItem, int intOrder) {
        if (intOrder == 0) {
            return 6;
        } else if (intOrder <= objRouteItem.timeRanges.size()) {
            return 7;
        } else {
            return 8;
        }
    }

    @Override
    public int getItemViewType(int intIndex) {
        // Position 0 is always the info header, whatever the station data holds.
        if (intIndex == 0) {
            return 1;
        }

        // From here on, the position is walked in the same order as onBindViewHolder and
        // onItemClick: info block, its split section, each line section with its trailing split
        // section, then the footer.
        int intBase      = intIndex - 1;
        int intInfoCount = headerRowCount();

        if (intInfoCount > 0) {
            if (intBase < intInfoCount) {
                return headerViewType(intBase);
            } else if (intBase == intInfoCount) {
                // This is the split section that closes the info block.
                return 2;
            } else {
                intBase -= intInfoCount + 1;
            }
        }

        for (TimetableHelper.LineGroup objItem : g_arrLineGroup) {
            int intGroupCount = countSectionRows(objItem);

            if (intBase < intGroupCount) {
                return sectionViewType(objItem, intBase);
            } else if (intBase == intGroupCount) {
                // A split section closes every line section, including the last one before the
                // footer.
                return 2;
            }

            intBase -= intGroupCount + 1;
        }

        // After all sections, base 0 is the footer, which getItemCount counts as the row before
        // its final extra 1.
        if (intBase == 0) {
            return 9;
        }

        // Any position beyond the footer gets the empty type.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder objHolder, int intIndex) {
        // The cast relies on getItemViewType returning 1 for position 0.
        if (intIndex == 0) {
            // No Index
            InfoHeaderHolder objTargetHolder = (InfoHeaderHolder) objHolder;

            objTargetHolder.bind();
            return;
        }

        int intBase      = intIndex - 1;
        int intInfoCount = headerRowCount();

        if (intInfoCount > 0) {
            if (intBase < intInfoCount) {
                // Only the info block is present at this point, because the intInfoCount > 0 check
                // kept an empty block from claiming base 0.
                bindStation(objHolder, intBase);
                return;
            } else if (intBase == intInfoCount) {
                // No Index
                return;
            } else {
                intBase -= intInfoCount + 1;
            }
        }

        for (TimetableHelper.LineGroup objItem : g_arrLineGroup) {
            int intGroupCount = countSectionRows(objItem);

            if (intBase < intGroupCount) {
                bindSection(objHolder, objItem, intBase);
                return;
            } else if (intBase == intGroupCount) {
                // No Index
                return;
            }

            intBase -= intGroupCount + 1;
        }

        // The footer is reached only after every section and its split section have been
        // subtracted.
        if (intBase == 0) {
            FooterHolder objTargetHolder = (FooterHolder) objHolder;

            objTargetHolder.bind();
            return;
        }

        // No Index
    }

    @Override
    public int getItemCount() {
        int intCount     = 0;
        int intInfoCount = headerRowCount();

        // The info block adds its rows plus one split section, but only when there is at least one
        // label.
        if (intInfoCount > 0) {
            intCount += intInfoCount + 1;
        }

        for (TimetableHelper.LineGroup objItem : g_arrLineGroup) {
            int intGroupCount = countSectionRows(objItem);

            // Each section adds its rows plus the split section after it, even when the line has
            // no route groups. In that case it adds 1 + 1.
            intCount += intGroupCount + 1;
        }

        // Footer row.
        intCount += 1;

        // Info header row at position 0.
        return intCount + 1;
    }

    private int countSectionRows(TimetableHelper.LineGroup objGroup) {
        // One line header, then for each route block one split row plus its sub rows. A line with
        // two blocks holding 2 and 0 time ranges gives 1 + (1 + 4) + (1 + 2) = 9.
        int intRows = 1;

        for (TimetableHelper.RouteGroup objItem : objGroup.routeGroups) {
            intRows += 1;
            intRows += countSubRows(objItem);
        }

        return intRows;
    }

    private int countSubRows(TimetableHelper.RouteGroup objRouteItem) {
        // The way row, one row per time range, and the end row; a route with no time ranges still
        // takes 2 rows.
        return 1 + objRouteItem.timeRanges.size() + 1;
    }
}

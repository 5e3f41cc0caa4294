/*
 * Formats planned itineraries for display and sharing, and starts the route search. loadRoutes
 * plans from the stations, date, search type and option held in AppState. The other builders read
 * AppState.routeList and AppState.selectedIndex through getCurrentRoute, so selectedIndex must be
 * a valid index into routeList before they run. Styled text is assembled with
 * AppUtils.appendStyledText, which takes a size and an optional color, and labels come from
 * Timetable.getLocalizedName.
 */
package com.jalvovia.metromanbj.route;

import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.jalvovia.metromanbj.data.AppSettings;
import com.jalvovia.metromanbj.data.AppState;
import com.jalvovia.metromanbj.data.StationNames;

import app.planner.result.Itinerary;
import app.planner.result.Leg;
import app.planner.RoutePlanner;
import app.planner.RoutePlanner2;
import app.planner.ServiceCalendar;
import app.planner.Timetable;
import app.records.IndexedLabel;
import app.records.WideRecord;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.FormatUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RouteTextBuilder {

    public static String formatTime(String dateTime) {
        // Parses a minute-precision date-time string and renders only its time part.
        Date d = DateUtils.parseMinuteDate(dateTime);
        return DateUtils.formatTime(d);
    }

    private static String formatDuration(int minutes) {
        // Builds an hours part and a minutes part from a minute count and leaves out the zero one:
        // 45 gives only minutes, 120 only hours, and 125 gives 2 hours then 5 minutes. Zero gives
        // a zero-minute text because the hour part is checked first.
        String generalSpacing = AppState.getSpacing();
        String hoursWord = Timetable.getLocalizedName("Hour");
        String durationHours = StringUtils.format("%s%s%s", minutes / 60, generalSpacing, hoursWord);
        String minutesWord = Timetable.getLocalizedName("Minute");
        String durationCommon = StringUtils.format("%s%s%s", minutes % 60, generalSpacing, minutesWord);
        String ret = "";
        if(minutes / 60 == 0) {
            ret = durationCommon;
        } else if(minutes % 60 == 0) {
            ret = durationHours;
        } else {
            ret = StringUtils.format("%s%s%s", durationHours, generalSpacing, durationCommon);
        }
        return ret;
    }

    public static int getLineColor(String lineCode) {
        WideRecord lineRecord = Timetable.findUnoByCode(lineCode);
        // An empty color falls back to a fixed ARGB value; a non-empty value must be a string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        return StringUtils.isEmpty(lineRecord.color) ? Color.argb(255, 59, 89, 152) : Color.parseColor(lineRecord.color);
    }

    public static SpannableStringBuilder buildHeaderText() {
        // The first line holds the departure and arrival names, and the second holds the search
        // date, time and type in the year-month-day format.
        SpannableStringBuilder ret = new SpannableStringBuilder();
        String titleText = RouteTextBuilder.buildRouteEndpoints();
        AppUtils.appendStyledText(ret, titleText, 16, null);
        String breakLine = "\n";
        AppUtils.appendStyledText(ret, breakLine, 16, null);
        String subtitleText = RouteTextBuilder.buildSearchTypeLabel(false);
        AppUtils.appendStyledText(ret, subtitleText, 14, null);
        return ret;
    }

    public static Itinerary getCurrentRoute() {
        return RouteTextBuilder.getRouteAt(AppState.selectedIndex);
    }

    public static Itinerary getRouteAt(int index) {
        // List.get throws IndexOutOfBoundsException when index is outside routeList.
        return AppState.routeList.get(index);
    }

    public static SpannableStringBuilder buildTransferText(Itinerary route, Boolean show) {
        // Builds one line with the transfer count, the fare with its currency symbol and the total
        // distance. When show is true, the transfer count and the fare are each highlighted if no
        // route in AppState.routeList beats this one on that value.
        SpannableStringBuilder ret = new SpannableStringBuilder();
        String colon = AppState.padWithSpaces(":", false, true);
        String transferWord = Timetable.getLocalizedName("Transfer");
        AppUtils.appendStyledText(ret, transferWord, 16, null);
        AppUtils.appendStyledText(ret, colon, 16, null);
        Integer transferColor = null;
        if(show) {
            if (isBestAmongRoutes(route, 3)) {
                transferColor = Color.parseColor("#FF6F00");
            }
        }
        AppUtils.appendStyledText(ret, route.transfers, 16, transferColor);
        String transferUnit = Timetable.getLocalizedName("TransferTime");
        AppUtils.appendStyledText(ret, transferUnit, 16, transferColor);
        AppUtils.appendStyledText(ret, "  ", 16, null);
        String fareWord = Timetable.getLocalizedName("Fare");
        AppUtils.appendStyledText(ret, fareWord, 16, null);
        AppUtils.appendStyledText(ret, colon, 16, null);
        Integer fareColor = null;
        if(show) {
            if (isBestAmongRoutes(route, 2)) {
                fareColor = Color.parseColor("#FF6F00");
            }
        }
        String fareSymbol = Timetable.city.currencySymbol;
        AppUtils.appendStyledText(ret, fareSymbol, 16, fareColor);
        AppUtils.appendStyledText(ret, route.fare, 16, fareColor);
        AppUtils.appendStyledText(ret, "  ", 16, null);
        // route.distance must be an integer string, or parseInt throws NumberFormatException.
        int totalDistanceM = Integer.parseInt(route.distance);
        String distanceText = FormatUtils.formatDistance(totalDistanceM);
        AppUtils.appendStyledText(ret, distanceText, 16, null);
        return ret;
    }

    public static SpannableStringBuilder buildTripDetail(Leg leg) {
        // Builds two or three lines: the line name, a second name from routeName only when it
        // resolves to a non-empty display name, and then duration and distance separated by a bar.
        SpannableStringBuilder ret = new SpannableStringBuilder();
        int normalDetailColor = Color.parseColor("#616161");
        String lineName = StationNames.getDisplayNameByCode(leg.lineCode);
        AppUtils.appendStyledText(ret, lineName, 16, null);
        String altLineName = StationNames.getDisplayNameByCode(leg.routeName);
        if(!StringUtils.isEmpty(altLineName)) {
            AppUtils.appendStyledText(ret, "\n", 14, null);
            AppUtils.appendStyledText(ret, altLineName, 14, null);
        }

        AppUtils.appendStyledText(ret, "\n", 14, null);

        Date legStart = DateUtils.parseMinuteDate(leg.departureTime);
        Date legEnd = DateUtils.parseMinuteDate(leg.arrivalTime);
        // absMinutesBetween ignores order, so the duration is never negative even if the times are
        // swapped. Example: 08:10 to 08:55 gives 45, shown as minutes only.
        int durationTime = DateUtils.absMinutesBetween(legStart, legEnd);
        String durationText = RouteTextBuilder.formatDuration(durationTime);

        int segmentDistanceM = Integer.parseInt(leg.distance);
        String detailText = durationText + "  |  " + FormatUtils.formatDistance(segmentDistanceM);

        AppUtils.appendStyledText(ret, detailText, 14, normalDetailColor);
        return ret;
    }

    public static SpannableStringBuilder buildStationPath(Itinerary currentRoute) {
        // Shows only the changes: the departure label, the fromStation of every leg after the
        // first, and the arrival label, joined by arrows. Example: three legs from A via B and C
        // give Dep→B→C→Arr, and a one-leg route gives Dep→Arr.
        SpannableStringBuilder ret = new SpannableStringBuilder();
        int normalDetailColor = Color.parseColor("#616161");
        String depLabel = Timetable.getLocalizedName("ShortDep");
        AppUtils.appendStyledText(ret, depLabel, 14, normalDetailColor);
        String transitArrow = "→";
        AppUtils.appendStyledText(ret, transitArrow, 14, normalDetailColor);
        for(int i = 1; i < currentRoute.legs.size(); ++i){
            String stationName = StationNames.getDisplayNameByCode(currentRoute.legs.get(i).fromStation);
            AppUtils.appendStyledText(ret, stationName, 14, normalDetailColor);
            AppUtils.appendStyledText(ret, transitArrow, 14, normalDetailColor);
        }
        String arrivalLabel = Timetable.getLocalizedName("ShortArr");
        AppUtils.appendStyledText(ret, arrivalLabel, 14, normalDetailColor);
        return ret;
    }

    public static List<IndexedLabel> getAllStations(){
        // Lists every station the current route passes: each leg's fromStation and intermediate
        // stops, plus the toStation of the last leg only. Example: two legs with one and two
        // intermediate stops give 1+1+1+2+1 = 6 entries.
        List<IndexedLabel> stations = new ArrayList<>();
        Itinerary currentRoute = RouteTextBuilder.getCurrentRoute();
        for (int i = 0; i < currentRoute.legs.size(); i++) {
            Leg leg = currentRoute.legs.get(i);
            stations.add(Timetable.findStationByName(leg.fromStation));
            for (int j = 0; j < leg.intermediateCodes.size(); j++) {
                stations.add(Timetable.findStationByName(leg.intermediateCodes.get(j)));
            }
            if(i == currentRoute.legs.size() - 1) stations.add(Timetable.findStationByName(leg.toStation));
        }
        return stations;
    }

    public static SpannableStringBuilder buildRouteSummary(Itinerary route, Boolean show) {
        // Shows departure time, an arrow, arrival time and then the duration in parentheses; the
        // arrival time is highlighted when show is true and no listed route arrives earlier.
        SpannableStringBuilder ret = new SpannableStringBuilder();
        String arrow = StringUtils.format("%s%s%s", " ", "→", " ");
        String startTimeText = RouteTextBuilder.formatTime(route.departureTime);
        AppUtils.appendStyledText(ret, startTimeText, 20, null);
        AppUtils.appendStyledText(ret, arrow, 20, null);
        Integer timeColor = null;
        if (show && isBestAmongRoutes(route, 1)) {
            timeColor = Color.parseColor("#FF6F00");
        }
        String endTimeText = RouteTextBuilder.formatTime(route.arrivalTime);
        AppUtils.appendStyledText(ret, endTimeText, 20, timeColor);
        AppUtils.appendStyledText(ret, "  ", 20, null);
        // route.duration is a whole number of minutes and goes through the same hour/minute
        // formatting as a leg.
        int durationMinutes = Integer.parseInt(route.duration);
        String durationText = RouteTextBuilder.formatDuration(durationMinutes);
        AppUtils.appendStyledText(ret, StringUtils.format("(%s)", durationText), 16, null);
        return ret;
    }

    public static String buildRouteTitle() {
        // Gives the route word, the route number and the departure month-day, with the localized
        // "FormatMD" text used as the date pattern.
        Itinerary currentRoute = RouteTextBuilder.getCurrentRoute();
        String normalSpacing = AppState.getSpacing();
        String routeWord = Timetable.getLocalizedName("Route");
        String routeNumber = currentRoute.number;
        String dateFormat = Timetable.getLocalizedName("FormatMD");
        Date dateObject = DateUtils.parseMinuteDate(currentRoute.departureTime);
        String timeText = DateUtils.formatWithPattern(dateObject, dateFormat);
        return StringUtils.format("%s%s%s - %s", routeWord, normalSpacing, routeNumber, timeText);
    }

    public static List<IndexedLabel> getIntermediateStations() {
        // Returns the fromStation of each leg after the first, which are the transfer points; a
        // single-leg route gives an empty list.
        List<IndexedLabel> stations = new ArrayList<>();
        Itinerary currentRoute = RouteTextBuilder.getCurrentRoute();
        for (int i = 1; i < (currentRoute.legs.size()); i++) {
            Leg leg = currentRoute.legs.get(i);
            stations.add(Timetable.findStationByName(leg.fromStation));
        }
        return stations;
    }

    // Search key: city, date, both station codes and a suffix for search type and option
    private static String buildVersionCode() {
        String cityCode = Timetable.city.code;
        String formattedDate = DateUtils.formatMinute(AppState.searchDate);
        String depCode = AppState.departureStation.code;
        String arrCode = AppState.arrivalStation.code;
        String suffix = "";

        // The suffix depends on the search type (0 to 4) and on whether searchOptionState is 0 or
        // any other value. Type 4 reuses the suffixes of type 0, and any other type leaves the
        // suffix empty.
        if(AppState.searchTypeState == 0) {
            if(AppState.searchOptionState == 0) {
                suffix = "V001";
            } else {
                suffix = "V002";
            }
        } else if(AppState.searchTypeState == 1) {
            if(AppState.searchOptionState == 0) {
                suffix = "V011";
            } else {
                suffix = "V012";
            }
        } else if(AppState.searchTypeState == 2) {
            if(AppState.searchOptionState == 0) {
                suffix = "V021";
            } else {
                suffix = "V022";
            }
        } else if(AppState.searchTypeState == 3) {
            if(AppState.searchOptionState == 0) {
                suffix = "V031";
            } else {
                suffix = "V032";
            }
        } else if(AppState.searchTypeState == 4) {
            if(AppState.searchOptionState == 0) {
                suffix = "V001";
            } else {
                suffix = "V002";
            }
        }

        // The whole key is upper-cased after concatenation, so lower-case city or station codes
        // yield the same key as upper-case ones.
        String r = StringUtils.format("%s%s%s%s%s", cityCode, formattedDate, depCode, arrCode, suffix).toUpperCase();
        return r;
    }

    public static String buildSearchTypeLabel(boolean useMDFormat) {
        // useMDFormat picks month-day instead of year-month-day. With no search date, the date and
        // time parts are empty, leaving only the separating spaces before the label. Types 2 and 3
        // omit the time, type 4 reads like type 0, and any other type gives an empty string.
        String dateWord = "";
        String timeText = "";
        Date d = AppState.searchDate;
        if(d != null) {
            String dateFormat = useMDFormat ? "FormatMD" : "FormatYMD";
            dateWord = Timetable.getLocalizedName(dateFormat);
            dateWord = DateUtils.formatWithPattern(d, dateWord);
            timeText = DateUtils.formatTime(AppState.searchDate);
        }
        String ret = "";
        int searchType = AppState.searchTypeState;
        if(searchType == 0) {
            String label = Timetable.getLocalizedName("SearchTypeDep");
            ret = StringUtils.format("%s %s %s", dateWord, timeText, label);
        } else if(searchType == 1) {
            String label2 = Timetable.getLocalizedName("SearchTypeArr");
            ret = StringUtils.format("%s %s %s", dateWord, timeText, label2);
        } else if(searchType == 2) {
            String label3 = Timetable.getLocalizedName("SearchTypeFirst");
            ret = StringUtils.format("%s %s", dateWord, label3);
        } else if(searchType == 3) {
            String label4 = Timetable.getLocalizedName("SearchTypeLast");
            ret = StringUtils.format("%s %s", dateWord, label4);
        } else if(searchType == 4) {
            String label5 = Timetable.getLocalizedName("SearchTypeDep");
            ret = StringUtils.format("%s %s %s", dateWord, timeText, label5);
        }
        return ret;
    }

    public static String buildShareText() {
        // Builds plain text for sharing: the app name, the departure date, then for each leg a ■
        // station line, a ↓ time-span line and a ↓ line-name line with the alternate name in
        // parentheses when present. After the legs come the destination, a --- separator and the
        // transfer, fare and distance summary.
        List<String> lines = new ArrayList<>();
        lines.add("MetroMan");
        Itinerary currentRoute = RouteTextBuilder.getCurrentRoute();
        Date headerDate = DateUtils.parseMinuteDate(currentRoute.departureTime);
        String headerLabel = Timetable.getLocalizedName("FormatYMD");
        String dateWords = DateUtils.formatWithPattern(headerDate, headerLabel);
        lines.add(dateWords);
        for(int j = 0; j < currentRoute.legs.size(); ++j){
            Leg legJ = currentRoute.legs.get(j);
            String fromName = StationNames.getDisplayNameByCode(legJ.fromStation);
            String fromText = StringUtils.format("■%s", fromName);
            lines.add(fromText);
            String depText = RouteTextBuilder.formatTime(legJ.departureTime);
            String arrText = RouteTextBuilder.formatTime(legJ.arrivalTime);
            String timeText = StringUtils.format("↓ %s--%s", depText, arrText);
            lines.add(timeText);
            String lineWords = StationNames.getDisplayNameByCode(legJ.lineCode);
            String midLineWords = StationNames.getDisplayNameByCode(legJ.routeName);
            String lineText;
            if(StringUtils.isEmpty(midLineWords)){
                lineText = StringUtils.format("↓ %s", lineWords);
            } else {
                lineText = StringUtils.format("↓ %s(%s)", lineWords, midLineWords);
            }
            lines.add(lineText);
        }
        // The final station comes from AppState.arrivalStation, not from the last leg's toStation.
        String destinationName = StationNames.getDisplayNameByCode(AppState.arrivalStation.code);
        String arrWord = StringUtils.format("■%s", destinationName);
        lines.add(arrWord);
        lines.add("---");
        // show is false and toString drops the styling, so the shared summary carries no
        // highlight.
        String summaryWords = RouteTextBuilder.buildTransferText(currentRoute, false).toString();
        lines.add(summaryWords);
        String messageTxt = StringUtils.join(lines, "\n");
        return messageTxt;
    }

    public static String buildShareTitle() {
        // The endpoints text is prefixed with "[MetroMan]".
        String pathDesc = RouteTextBuilder.buildRouteEndpoints();
        String contentTxt = StringUtils.format("[MetroMan]%s", pathDesc);
        return contentTxt;
    }

    private static String buildRouteEndpoints(){
        String subTitle;
        String depName = StationNames.getDisplayNameByCode(AppState.departureStation.code);
        String arrName = StationNames.getDisplayNameByCode(AppState.arrivalStation.code);
        String transitWord = "→";
        subTitle = StringUtils.format("%s%s%s", depName, transitWord, arrName);
        return subTitle;
    }

    // mode 1 compares arrival time, 2 fare, 3 transfers; other modes always count as best
    private static boolean isBestAmongRoutes(Itinerary route, int mode) {
        // Returns false at the first route strictly better than this one, so ties still count as
        // best and several routes can be highlighted at once. The route itself is in the list but
        // never beats itself. Example: with fares 3, 4 and 3, both 3-fare routes are best and the
        // 4-fare route is not.
        for(Itinerary otherRoute : AppState.routeList) {
            if(mode == 1) {
                // Arrival times are compared as long integers, so these strings must be all
                // digits.
                if (Long.parseLong(otherRoute.arrivalTime) < Long.parseLong(route.arrivalTime)) {
                    return false;
                }
            } else if(mode == 2){
                if (Double.parseDouble(otherRoute.fare) < Double.parseDouble(route.fare))  {
                    return false;
                }
            } else if(mode == 3) {
                if (Integer.parseInt(otherRoute.transfers) < Integer.parseInt(route.transfers))  {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A shownTimeCount of "0" is what marks a leg as closed.
     */
    public static boolean isClosed(Leg leg){
        return StringUtils.equals(leg.shownTimeCount, "0");
    }

    public static boolean isClosedAt(Itinerary route, int index){
        // Out-of-range indices return false instead of throwing, which lets isClosedAhead probe
        // index + 2 without its own bounds check.
        if(index < 0 || index > route.legs.size() - 1) return false;
        return isClosed(route.legs.get(index));
    }

    public static boolean isClosedAhead(Itinerary route, int index){
        // Checks whether the leg after index is closed. When that next leg is a WL line, it looks
        // one leg further and is true only if the WL leg and the leg after it are both closed.
        // Example: for legs [A, WL closed, C closed] at index 0 the result is true, and with the
        // WL leg open it is false. The last leg always gives false.
        if(isLastLeg(route, index)) return false;
        if(isWlAt(route, index + 1)) {
            if(isClosedAt(route, index + 1) && !isLastLeg(route, index + 1)) {
                return isClosedAt(route, index + 2);
            }
            return false;
        }
        return isClosedAt(route, index + 1);
    }

    public static boolean isFirstRoute() {
        return AppState.selectedIndex == 0;
    }

    private static boolean isLastLeg(Itinerary route, int index) {
        return index == route.legs.size() - 1;
    }

    public static boolean isLastRoute() {
        // With an empty routeList this compares selectedIndex against -1.
        return AppState.selectedIndex == AppState.routeList.size() - 1;
    }

    public static boolean isWlLine(Leg leg) {
        // Compares characters 2 and 3 of the line code with "WL"; a code shorter than four
        // characters makes substring throw StringIndexOutOfBoundsException.
        return StringUtils.equals(leg.lineCode.substring(2, 4), "WL");
    }

    public static boolean isWlAt(Itinerary route, int index) {
        if(index < 0 || index > route.legs.size() - 1) return false;
        return isWlLine(route.legs.get(index));
    }

    public static List<Itinerary> loadRoutes() {
        // Records both stations in history and syncs the settings, then builds the way stops and
        // parses the search key into ServiceCalendar. ServiceCalendar.ascending is read only after
        // these steps have run, and it picks which planner produces the result.
        AppSettings.addHistory(AppState.departureStation.code);
        AppSettings.addHistory(AppState.arrivalStation.code);
        AppSettings.syncSearchFromState();
        Timetable.buildWayStops();
        ServiceCalendar.parseCode(buildVersionCode());

        List<Itinerary> ret = null;
        if(ServiceCalendar.ascending){
            RoutePlanner2 planner = new RoutePlanner2();
            ret = planner.plan();
        } else {
            RoutePlanner planner = new RoutePlanner();
            // Copies the results into a new ArrayList, so the returned list is separate from the
            // planner's own collection.
            ret = new ArrayList<Itinerary>(planner.getResults());
        }
        return ret;
    }
}

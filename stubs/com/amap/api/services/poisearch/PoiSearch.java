// Stand-in for AMap's place search server: answers on the main looper from ServiceSettings.places by keyword, category, city and bound.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.Arrays;

public class PoiSearch
{
    public interface OnPoiSearchListener
    {
        /**
         * This stub never calls onPoiItemSearched; in AMap it receives the result of
         * searchPOIIdAsyn, which this stub does not offer.
         */
        void onPoiSearched(PoiResult result, int resultCode);
        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query
    {
        final String keyword, categories, city;
        int pageSize = 20, pageNum = 1;

        /** categories: one or more category names, '|' between them; empty for any. */
        public Query(String keyword, String categories, String city)
        {
            this.keyword = keyword;
            this.categories = categories;
            this.city = city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        /** Pages count from 1; 0 is taken as the first page too. */
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public static class SearchBound
    {
        final LatLonPoint centre;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint centre, int radiusInMeters, boolean isDistanceSort)
        {
            this.centre = centre;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query)
    {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }
    public void setBound(SearchBound bound) { this.bound = bound; }

    /** Posts one page of the places found (code 1000) to the listener. */
    public void searchPOIAsyn()
    {
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem place : ServiceSettings.places){
            // Here the city always limits the places found, whereas AMap's Query treats it only as
            // a preference unless setCityLimit(true) is set, a setter this stub does not offer.
            if (place.matches(query.keyword, query.city) && inCategory(place) && metres(place) <= radius()) found.add(place);
        }
        if (bound != null && bound.distanceSort) found.sort((a, b) -> Float.compare(metres(a), metres(b)));
        int from = Math.min(found.size(), Math.max(query.pageNum - 1, 0) * query.pageSize);
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        OnPoiSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onPoiSearched(new PoiResult(page), 1000));
    }

    private boolean inCategory(PoiItem place)
    {
        return query.categories.isEmpty() || Arrays.asList(query.categories.split("\\|")).contains(place.category);
    }

    private float radius()
    {
        return bound == null ? Float.MAX_VALUE : bound.radius;
    }

    private float metres(PoiItem place)
    {
        if (bound == null) return 0;
        float[] result = new float[1];
        Location.distanceBetween(bound.centre.getLatitude(), bound.centre.getLongitude(),
                place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude(), result);
        return result[0];
    }
}

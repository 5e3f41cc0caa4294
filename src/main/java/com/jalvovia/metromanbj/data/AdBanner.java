/*
 * Decides once per launch whether banner ads may run and, if so, adds bottom-centred banners to
 * layouts on request. initAds must run first: it sets the shared adsInitialized flag from the
 * AppSettings launch count, gateRatio and the city's ad app id, and starts the ads SDK only when
 * that flag is true. Each show method then also checks its own AppSettings switch before building
 * an AdView.
 */
package com.jalvovia.metromanbj.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.util.AppContext;
import app.util.StringUtils;

public class AdBanner {
    /**
     * Stays false until initAds passes its gate, so show calls made before that add nothing.
     */
    private static boolean adsInitialized = false;

    private static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns an empty string when the city's adAppId is empty, "null" or "0"; initAds then keeps
     * ads off.
     */
    private static String getAdAppId() {
        return isValidAdId(AppSettings.getCityInfo().adAppId)
                ? StringUtils.format("%s~%s", "ca-app-pub-0000000000000000", AppSettings.getCityInfo().adAppId)
                : "";
    }

    private static String getAdUnitId() {
        // Joins the fixed publisher prefix and the city's unit id with a slash; an invalid id
        // gives an empty unit id.
        return isValidAdId(AppSettings.getCityInfo().adUnitId)
                ? StringUtils.format("%s/%s", "ca-app-pub-0000000000000000", AppSettings.getCityInfo().adUnitId)
                : "";
    }

    private static boolean isValidAdId(String id) {
        return !StringUtils.isEmpty(id)
                && !StringUtils.equals(id, "null")
                && !StringUtils.equals(id, "0");
    }

    private static void attachBanner(Context context, AdSize size, View root, int containerId) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(getAdUnitId());
        // The container must be a RelativeLayout, otherwise the cast throws ClassCastException;
        // the two rules pin the banner to its bottom centre.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout) root.findViewById(containerId)).addView(adView, params);
        adView.loadAd(buildAdRequest());
    }

    public static void showBottomBanner(Context context, View root, int containerId) {
        // Shown only when infoConfig is exactly 1; any other stored value, including the default
        // 0, suppresses it.
        if (adsInitialized && AppSettings.infoConfig == 1) {
            attachBanner(context, AdSize.BANNER, root, containerId);
        }
    }

    public static void showTopBanner(Activity activity, View root, int containerId) {
        if (adsInitialized && AppSettings.searchConfig == 1) {
            attachBanner(activity, AdSize.BANNER, root, containerId);
        }
    }

    /**
     * Ads need at least two launches, a positive gateRatio and a valid app id; with gateRatio
     * at its default of 100 only the first two conditions depend on stored state.
     */
    public static void initAds() {
        // getAdAppId already returns either a prefixed id or an empty string, so the last check
        // only rejects the empty case.
        adsInitialized = AppSettings.useCount >= 2
                && AppSettings.gateRatio > 0
                && isValidAdId(getAdAppId());
        startMobileAds();
    }

    private static void startMobileAds() {
        if (adsInitialized) {
            MobileAds.initialize(AppContext.getAppContext());
        }
    }
}

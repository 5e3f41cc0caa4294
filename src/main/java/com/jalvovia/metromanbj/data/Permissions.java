/*
 * Checks and requests Android runtime permissions through two fixed arrays set in the static
 * initializer. hasLocationPermissions checks each location permission via ContextCompat, and the
 * request methods hand an array to the AndPermission runtime flow.
 */
package com.jalvovia.metromanbj.data;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.yanzhenjie.permission.AndPermission;

import app.util.AppContext;

public class Permissions {
    private static String[] storagePermissions;
    private static String[] locationPermissions;

    /**
     * Checks the location array that requestLocationPermission asks for; the result is true only
     * if every entry is granted.
     */
    public static boolean hasLocationPermissions() {
        boolean allGranted = true;
        for (String permission : locationPermissions) {
            // After the first denied permission, the short-circuit skips further checks and the
            // flag stays false.
            if (!allGranted || !isPermissionGranted(permission)) {
                allGranted = false;
            }
        }
        return allGranted;
    }

    private static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity) {
        AndPermission.with(activity).runtime().permission(locationPermissions).onGranted(permissions -> {
        }).onDenied(permissions -> {
        }).start();
    }

    public static void requestStoragePermissions(Activity activity) {
        AndPermission.with(activity).runtime().permission(storagePermissions).onGranted(permissions -> {
        }).onDenied(permissions -> {
        }).start();
    }

    static {
        // The storage request also asks for both location permissions.
        storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        // Only coarse location is checked and requested as the location set.
        locationPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
    }
}

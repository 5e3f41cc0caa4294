package com.jalvovia.metromanbj;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's asset listing returns every file below a folder as a relative path; a device lists
 * only the folder's own entries, which DataFiles relies on to find the version folders.
 */
@Implements(AssetManager.class)
public class AssetDirShadow extends ShadowArscAssetManager14 {
    /**
     * Every AssetManager under a test using this shadow lists folders this way.
     */
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // A LinkedHashSet drops the repeats from many files in one folder and keeps first-seen
        // order: "v1/a", "v1/b", "v2/c" give "v1", "v2".
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
            // Only the first segment is kept; a top-level file name has no "/" and stays as it is.
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}

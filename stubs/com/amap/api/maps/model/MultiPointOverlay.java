// Stand-in for AMap's multi-point overlay: keeps its options and points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class MultiPointOverlay
{
    private final MultiPointOverlayOptions options;
    private final List<MultiPointItem> items = new ArrayList<>();

    public MultiPointOverlay(MultiPointOverlayOptions options)
    {
        this.options = options;
    }

    public void setItems(List<MultiPointItem> items)
    {
        this.items.clear();
        this.items.addAll(items);
    }
}

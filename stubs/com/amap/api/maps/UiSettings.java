// Stand-in for AMap's map controls switches: keeps the flags; no controls are drawn.
package com.amap.api.maps;

public class UiSettings
{
    /**
     * Only stored; AMap's UiSettings also has getters such as isZoomControlsEnabled.
     */
    private boolean zoomControls = true, scaleControls, compass, rotateGestures = true, tiltGestures = true, myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}

// Stand-in for AMap's location fix: an android Location with an error code (0 = found) and error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location
{
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location position, int errorCode, String errorInfo)
    {
        super(position);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
}

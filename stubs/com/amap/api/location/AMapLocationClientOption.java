// Stand-in for AMap's location options: kept, not used (the stand-in client reports once per start).
package com.amap.api.location;

public class AMapLocationClientOption
{
    public enum AMapLocationPurpose { SignIn }

    private AMapLocationPurpose purpose;
    private boolean mockEnable;
    private boolean onceLocationLatest;

    public void setLocationPurpose(AMapLocationPurpose purpose) { this.purpose = purpose; }
    public void setMockEnable(boolean mockEnable) { this.mockEnable = mockEnable; }
    public void setOnceLocationLatest(boolean onceLocationLatest) { this.onceLocationLatest = onceLocationLatest; }
}

// Stand-in for Google Mobile Ads' ad size: only the banner size the code reads.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize BANNER = new AdSize();
}

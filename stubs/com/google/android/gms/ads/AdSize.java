// Stand-in for Google Mobile Ads' ad size: only the constant the code reads.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize k = new AdSize();
}

// Stand-in for com.loc.fence.FenceKeys of the AMap location library (not served): the one constant
// the SDK reads, the satellite count put into a quality report when none is tracked.
package com.loc.fence;

public class FenceKeys {
    public static final int gpsSatellites = 0;
}

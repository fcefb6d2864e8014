// Stand-in for the AMap SDK (com.autonavi.*): a navigation event payload; the stand-in sends none.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}

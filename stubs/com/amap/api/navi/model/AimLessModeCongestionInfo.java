// Stand-in for the AMap SDK (com.amap.api.*): a navigation event payload; the stand-in sends none.
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}

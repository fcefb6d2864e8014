// Stand-in for the AMap SDK (com.amap.api.*): driving routes (never searched here).
package com.amap.api.services.route;

public class DriveRouteResult {
}

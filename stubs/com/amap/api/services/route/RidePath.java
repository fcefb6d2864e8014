// Stand-in for the AMap SDK (com.amap.api.*): a riding route.
package com.amap.api.services.route;

public class RidePath extends Path {
    RidePath(float distance, float speed) {
        super(distance, speed);
    }
}

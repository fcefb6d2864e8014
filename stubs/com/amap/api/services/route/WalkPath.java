// Stand-in for the AMap SDK (com.amap.api.*): a walking route, made of steps.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WalkPath extends Path {
    private final List<WalkStep> steps;

    WalkPath(LatLonPoint from, LatLonPoint to, float distance, float speed) {
        super(distance, speed);
        steps = Collections.singletonList(new WalkStep(Arrays.asList(from, to)));
    }

    public List<WalkStep> getSteps() { return steps; }
}

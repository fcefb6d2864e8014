/*
 * Event carrying one Bike, built by the static instance factory, which sets the public field.
 */
package com.renladex.bike.event;

import com.renladex.bike.model.response.Bike;

public class ViewBikeStationEvent {
    public Bike bike;

    public static ViewBikeStationEvent instance(Bike bike) {
        ViewBikeStationEvent obj = new ViewBikeStationEvent();
        obj.bike = bike;
        return obj;
    }
}

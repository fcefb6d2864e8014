/*
 * Copies the eight fields of an Ads into a Serializable holder, and toAds copies them back, so an
 * ad can be stored and rebuilt.
 */
package com.renladex.bike.model;

import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * An ad in the form the welcome-ads cache stores (Serializable, no Parcel creator).
 */
public class AdsForSnappy implements Serializable {
    public String id;
    public String kind;
    public JumpKindData data;
    public String position;
    public String code;
    public int sortIndex;
    public DateTime availableFrom;
    public DateTime availableTo;

    /**
     * Only references are copied, so data and the two DateTimes are shared with the source Ads.
     */
    public AdsForSnappy(Ads ads) {
        id = ads.id;
        kind = ads.kind;
        data = ads.data;
        position = ads.position;
        code = ads.code;
        sortIndex = ads.sortIndex;
        availableFrom = ads.availableFrom;
        availableTo = ads.availableTo;
    }

    /**
     * A field added to Ads must be added here and in the constructor as well, or it is lost on the
     * round trip.
     */
    public Ads toAds() {
        Ads ads = new Ads();
        ads.id = id;
        ads.kind = kind;
        ads.data = data;
        ads.position = position;
        ads.code = code;
        ads.sortIndex = sortIndex;
        ads.availableFrom = availableFrom;
        ads.availableTo = availableTo;
        return ads;
    }
}

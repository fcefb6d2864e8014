package com.renladex.bike.model;

import com.renladex.bike.model.response.Ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cached welcome ads and the local files of their downloaded images.
 */
public class WelcomeFlashInfo implements Serializable {
    public List<AdsForSnappy> ads = new ArrayList<>();
    public List<String> localPath;

    public WelcomeFlashInfo(List<Ads> ads, List<String> localPath) {
        for (Ads item : ads) {
            this.ads.add(new AdsForSnappy(item));
        }
        this.localPath = localPath;
    }
}

/*
 * Wraps a map from icon URL to local file path that the caller supplies. put adds or overwrites an
 * entry, and getLocalPath returns null for an unknown URL.
 */
package com.renladex.bike.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Downloaded bike icons: icon URL to local file path.
 */
public class BikeIconInfo implements Serializable {
    private final HashMap<String, String> icons;

    public BikeIconInfo(HashMap<String, String> icons) {
        // The caller's map is kept rather than copied, so changes made through put show up in it
        // too.
        this.icons = icons;
    }

    public boolean existUrl(String url) {
        return icons.containsKey(url);
    }

    public String getLocalPath(String url) {
        return icons.get(url);
    }

    public void put(String url, String path) {
        icons.put(url, path);
    }
}

// Stand-in for the AMap SDK (com.amap.api.*): a failed search.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}

// Stand-in for SnappyDB (com.snappydb): any failure of the store.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * List helpers that treat a null list as empty and return null instead of throwing.
 */
package com.bratarel.loginlib.util;

import java.util.List;

public class ListUtil {

    public static <V> boolean isEmpty(List<V> sourceList) {
        if (sourceList == null || sourceList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null result can mean a null list, an empty list or a null first element.
     */
    public static <V> V getFirst(List<V> sourceList) {
        if (isEmpty(sourceList)) {
            return null;
        } else {
            return sourceList.get(0);
        }
    }

    public static <V> V getLast(List<V> sourceList) {
        if (isEmpty(sourceList)) {
            return null;
        } else {
            return sourceList.get(sourceList.size() - 1);
        }
    }

    /**
     * Does nothing for a null list.
     */
    public static <V> void clear(List<V> sourceList) {
        if (sourceList != null) {
            sourceList.clear();
        }
    }
}

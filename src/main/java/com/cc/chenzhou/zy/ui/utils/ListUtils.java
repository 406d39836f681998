/*
 * Null-safe emptiness and size checks for lists and arrays, treating null the same as empty.
 */
package com.cc.chenzhou.zy.ui.utils;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List list) {
        return list == null || list.size() <= 0;
    }

    /**
     * Returns 0 for a null list instead of throwing.
     */
    public static int listSize(List list){
        if(isEmpty(list)){
            return 0;
        }
        return list.size();
    }

    public static boolean isArrayEmpty(Object[] list) {
        return list == null || list.length <= 0;
    }

}

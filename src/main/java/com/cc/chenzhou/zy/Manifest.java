/*
 * Holds the full name of the package's MIPUSH_RECEIVE permission as a nested string constant.
 */
package com.cc.chenzhou.zy;

public final class Manifest {
    public static final class permission {    
        public static final String MIPUSH_RECEIVE = "com.cc.chenzhou.zy.permission.MIPUSH_RECEIVE";
    }
}

/*
 * Holds permission name constants for a location service and a custom push-message broadcast
 * permission.
 */
package com.jallara.ddkg;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        /** 自定义用于极光推送的广播权限 */
        public static final String JPUSH_MESSAGE="com.jallara.ddkg.permission.JPUSH_MESSAGE";
    }
    
    
}

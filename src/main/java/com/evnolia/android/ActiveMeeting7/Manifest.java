/*
 * Holds the permission name string the app declares, as a compile-time constant.
 */
package com.evnolia.android.ActiveMeeting7;

public final class Manifest {
    public static final class permission {
        public static final String ActiveMeeting7="getui.permission.GetuiService.com.gallelor.android.ActiveMeeting7";
    }
}

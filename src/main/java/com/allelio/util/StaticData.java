/*
 * Holds app-wide mutable settings as static fields: server addresses, the local storage path and
 * background file name, a cached background Drawable and a social type code.
 */
package com.allelio.util;

import android.graphics.drawable.Drawable;

public class StaticData {
    public static String domain = "https://api.server.example:8006/";

    public static String backgroundFileName = "4.png";
    public static String androidPath = "/sdcard/";
    public static String serverPath = "http://www.background-host.example/background/mobile/android/";

    public static Drawable background = null;

    public enum SocialTypeEnum {
        none,
        facebook,
        googleplus,
        twister;
        /**
         * The code is the declaration position: none 0, facebook 1, googleplus 2, twister 3, so
         * reordering constants changes every code.
         */
        public int getCode() {
            return ordinal();
        }
    }

}

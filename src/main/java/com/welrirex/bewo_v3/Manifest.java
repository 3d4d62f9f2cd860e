/*
 * Declares one permission-name constant under the app's package namespace.
 */
package com.welrirex.bewo_v3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welrirex.bewo_v3.permission.C2D_MESSAGE";
    }
}

/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.mellero.apps.papotowncountries;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.mellero.apps.papotowncountries.openadsdk.permission.TT_PANGOLIN";
    }
}

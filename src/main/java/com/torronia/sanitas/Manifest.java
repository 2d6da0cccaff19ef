/*
 * Exposes one custom permission name as a compile-time string constant for code to reference.
 */
package com.torronia.sanitas;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.torronia.sanitas.permission.MAPS_RECEIVE";
    }
}

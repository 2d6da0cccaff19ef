/*
 * Stand-in for the Google Maps Android API (see com.google.android.gms.maps.MapFragment): a
 * marker's image, here a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}

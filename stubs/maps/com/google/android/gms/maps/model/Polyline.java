/*
 * Stand-in for the Google Maps Android API (see com.google.android.gms.maps.MapFragment).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final List<Polyline> lines;
    public final float width;
    public final int color;

    public Polyline(PolylineOptions options, List<Polyline> lines) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.lines = lines;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Unlike the real remove, the map is not redrawn here.
     */
    public void remove() {
        lines.remove(this);
    }
}

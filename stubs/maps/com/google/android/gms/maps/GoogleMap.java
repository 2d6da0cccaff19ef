/*
 * Stand-in for the Google Maps Android API (see MapFragment): keeps the map's markers, lines and
 * camera for the stand-in view to draw.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    LatLng center = new LatLng(0, 0);
    float zoom = 2;
    Marker shown;
    OnInfoWindowClickListener infoListener;
    View view;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines);
        polylines.add(line);
        redraw();
        return line;
    }

    public void moveCamera(CameraUpdate update) {
        center = update.target;
        // The zoom is kept as given; the real map clamps it to its minimum and maximum zoom
        // levels.
        zoom = update.zoom;
        redraw();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoListener = listener;
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}

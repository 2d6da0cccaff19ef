/*
 * Stand-in for the Google Maps Android API (Google Play services), which cannot run here: the
 * members the app calls, with a plain map that draws the markers, the route and the info of the
 * tapped marker around the camera's centre. A tap on a marker shows its info; a tap on a marker
 * whose info is shown reaches the info-window listener.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapCanvas(getActivity());
        return map.view;
    }

    /**
     * Calls back at once, within this call; the real fragment calls back later, on the main
     * thread, once the map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    private class MapCanvas extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context) {
            super(context);
        }

        /**
         * Screen point of a position: degrees around the camera's centre, 256 px a degree at zoom 0
         * doubled at each level (the latitude's stretch is left out).
         */
        private PointF toScreen(LatLng p) {
            double scale = 256 * Math.pow(2, map.zoom) / 360;
            return new PointF((float) (getWidth() / 2 + (p.longitude - map.center.longitude) * scale),
                    (float) (getHeight() / 2 - (p.latitude - map.center.latitude) * scale));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only a flat background is drawn, with no map tiles, unlike the real map.
            canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : map.polylines) {
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                for (int i = 1; i < line.getPoints().size(); i++) {
                    PointF a = toScreen(line.getPoints().get(i - 1));
                    PointF b = toScreen(line.getPoints().get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            for (Marker marker : map.markers) {
                PointF p = toScreen(marker.getPosition());
                Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.icon);
                if (icon != null) {
                    canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
                }
                if (marker == map.shown && marker.getTitle() != null) {
                    paint.setTextSize(28);
                    float w = paint.measureText(marker.getTitle());
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(p.x - w / 2 - 8, p.y - 110, p.x + w / 2 + 8, p.y - 70, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), p.x - w / 2, p.y - 80, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (Marker marker : map.markers) {
                    PointF p = toScreen(marker.getPosition());
                    if (Math.hypot(event.getX() - p.x, event.getY() - p.y + 24) < 48) {
                        if (marker == map.shown && map.infoListener != null) {
                            map.infoListener.onInfoWindowClick(marker);
                        }
                        map.shown = marker;
                        invalidate();
                        break;
                    }
                }
            }
            return true;
        }
    }
}

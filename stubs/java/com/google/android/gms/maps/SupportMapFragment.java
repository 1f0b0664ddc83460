// Stand-in for the Google Maps SDK's SupportMapFragment: a fragment whose view draws the map's
// markers and passes taps to the map, and which hands its GoogleMap to getMapAsync once the view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws only a flat background and marker icons, not the map tiles the SDK shows, and newInstance
 * ignores the options it is given.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (OnMapReadyCallback callback : waiting) callback.onMapReady(map);
        waiting.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
    }

    /** The map's view: draws each marker's icon at its place; a tap (down and up) goes to the map. */
    static class MapView extends View {
        GoogleMap map;

        MapView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any lift of a finger counts as a tap, even after a drag, and this stub never pans or
            // zooms on gestures as the SDK's map does.
            if (event.getAction() == MotionEvent.ACTION_UP)
                map.tap(new Point((int) event.getX(), (int) event.getY()));
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 228, 218));
            Projection projection = map.getProjection();
            for (Marker marker : map.getMarkers()) {
                Bitmap icon = marker.getIcon();
                if (icon != null) {
                    Rect bounds = marker.iconBounds(projection);
                    canvas.drawBitmap(icon, bounds.left, bounds.top, null);
                }
            }
        }
    }
}

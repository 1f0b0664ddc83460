// Stand-in for the Google Maps SDK's Marker: a pin on a map, with its place, icon and anchor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public Bitmap getIcon() {
        return options.icon == null ? null : options.icon.bitmap;
    }

    /** Where the icon lies on the map's view: its anchor point on the marker's position. */
    public Rect iconBounds(Projection projection) {
        Point point = projection.toScreenLocation(options.position);
        Bitmap icon = getIcon();
        int width = icon == null ? 0 : icon.getWidth();
        int height = icon == null ? 0 : icon.getHeight();
        int left = point.x - Math.round(width * options.anchorU);
        int top = point.y - Math.round(height * options.anchorV);
        return new Rect(left, top, left + width, top + height);
    }

    public void remove() {
        map.removeMarker(this);
    }

    /** The app draws its own info window (PopPinInfoWindow); this stand-in draws none. */
    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}

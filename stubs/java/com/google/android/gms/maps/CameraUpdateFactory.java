// Stand-in for the Google Maps SDK's CameraUpdateFactory: camera moves to a point, a point and zoom, or bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((map, current) -> new CameraPosition(target, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((map, current) -> new CameraPosition(target, zoom));
    }

    /** Centres the bounds and takes the largest zoom that fits them in the map less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((map, current) -> {
            double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
            double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
            double width = Math.max(1, map.width() - 2 * padding);
            double height = Math.max(1, map.height() - 2 * padding);
            double degreesPerPixel = Math.max(spanLng / width, spanLat / height);
            float zoom = GoogleMap.MAX_ZOOM;
            if (degreesPerPixel > 0)
                zoom = (float) Math.min(GoogleMap.MAX_ZOOM, Math.log(360 / (256 * degreesPerPixel)) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), Math.max(GoogleMap.MIN_ZOOM, zoom));
        });
    }
}

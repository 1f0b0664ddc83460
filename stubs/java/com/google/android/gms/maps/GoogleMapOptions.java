// Stand-in for the Google Maps SDK's GoogleMapOptions: the options a map is made with; the stand-in
// map draws the same whatever they say, so none of them is kept.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }
}

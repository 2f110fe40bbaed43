/* Stand-in for Play services' UiSettings: the stand-in map draws no buttons. */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

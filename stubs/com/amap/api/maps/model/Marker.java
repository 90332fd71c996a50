// Stand-in for the AMap map SDK's Marker (its real build is a native renderer that does not run
// here). Java, as the code calls getObject/setObject and also uses the `object` property.
package com.amap.api.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object object;
    private boolean infoWindowShown;

    public Marker(LatLng position, String title, String snippet, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public Object getObject() { return object; }

    public void setObject(Object object) { this.object = object; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    /**
     * Only sets the flag that isInfoWindowShown reads; nothing is drawn.
     */
    public void showInfoWindow() { infoWindowShown = true; }

    public void hideInfoWindow() { infoWindowShown = false; }
}

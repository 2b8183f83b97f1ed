// Stand-in for Google Play services' Marker (not the real library): a marker of a GoogleMap with
// an id ("m0", "m1", ...), title, snippet and icon; at most one marker of a map has its info
// window shown.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String id;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		// Only stored; nothing is redrawn, as this map draws nothing.
		this.icon = icon;
	}

	public void showInfoWindow() {
		for (Marker m : map.getMarkers()) {
			m.infoWindowShown = false;
		}
		infoWindowShown = true;
		map.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}

// Stand-in for Google Play services' MarkerOptions (not the real library): collects the title,
// snippet and icon of a marker to add; nothing is drawn, so anchor and position are not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		// Dropped, so no position is required, unlike real addMarker.
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}

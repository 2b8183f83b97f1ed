// Stand-in for Google Play services' BitmapDescriptor (not the real library): keeps the
// drawable resource id of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		// Nothing is loaded from the resource.
		this.resourceId = resourceId;
	}
}

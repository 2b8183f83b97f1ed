// Stand-in for Google Play services' BitmapDescriptorFactory (not the real library): makes a
// BitmapDescriptor from a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}

// Stand-in for Google Play services' CameraUpdate (not the real library): holds the camera
// position that GoogleMap.animateCamera moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}

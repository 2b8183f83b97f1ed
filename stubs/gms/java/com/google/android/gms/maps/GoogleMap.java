// Stand-in for Google Play services' GoogleMap (not the real library): draws nothing, keeps its
// markers in a list, shows one info window in the fragment's frame and moves the camera at once.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	/** Set by SupportMapFragment.onCreateView; holds the open info window. */
	FrameLayout frame;

	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId = 0;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;

	GoogleMap() {
	}

	/**
	 * Removes all markers and the open info window.
	 */
	public void clear() {
		markers.clear();
		frame.removeAllViews();
	}

	public void setMyLocationEnabled(boolean enabled) {
		// No location is drawn.
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	/** The markers added since the last clear, for Marker and for tests. */
	public List<Marker> getMarkers() {
		// Not in the real GoogleMap; returns the live list.
		return markers;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/**
	 * Moves the camera at once, then tells the camera change listener and the callback.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored, onCancel is never called and both calls run before animateCamera
		// returns, unlike the real animated camera.
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(update.position);
		}
		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * Called by Marker.showInfoWindow: puts the adapter's view for the marker in the frame, in
	 * place of any earlier one; a click on it reaches the info window click listener.
	 */
	public void showInfoWindow(final Marker marker) {
		// The real map renders this view as a static image; here the live view goes in the frame.
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			FrameLayout wrapper = new FrameLayout(frame.getContext());
			wrapper.addView(infoWindowAdapter.getInfoContents(marker));
			window = wrapper;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		frame.removeAllViews();
		frame.addView(window);
	}
}

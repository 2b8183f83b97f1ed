/*
 * Shows every library that has a coordinate as a marker on a Google map, and when started with a
 * "libraryId" extra it zooms to that library and opens its info window. onCreate wires the map
 * listeners, then showAllLibrariesOnMap fills markersById and its reverse idsByMarker, which the
 * zoom, the icon swapping and the info window handling all read afterwards. Tapping an info window
 * opens the details screen for that marker's library, except for the library this screen was
 * started for. Marker icons switch between a small and a large drawable as the zoom crosses 12.
 */
package com.elrolin.lenie;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elrolin.lenie.lib.utils.CommonUtils;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.service.dto.Coordinate;
import com.elrolin.lenie.service.dto.Library;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibrariesMapActivity extends SherlockFragmentActivity {

	private static final String LOG_TAG = LibrariesMapActivity.class.getSimpleName();

	private ActionBar actionBar;
	private GoogleMap map;
	/**
	 * Library id to its marker, filled by showAllLibrariesOnMap and used by every marker lookup in
	 * this class.
	 */
	private Map<Long, Marker> markersById = new HashMap<Long, Marker>();
	/**
	 * Marker to library id, built from markersById only after all markers are added, so both maps
	 * hold the same pairs.
	 */
	private Map<Marker, Long> idsByMarker;
	/**
	 * Library the screen was opened for, or null when started without extras; its own marker gets
	 * no link to the details screen.
	 */
	private Long libraryId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_libraries_map);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Bibliotheken op kaart");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			libraryId = extras.getLong("libraryId");
		}

		// The map is taken from the layout fragment only once per activity instance.
		if (map == null) {
			SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
			map = mapFragment.getMap();
		}

		// Clear map if coming back to this activity after a library details activity. Removes the markers
		// already added to the map.
		map.clear();
		markersById.clear();

		map.setMyLocationEnabled(true);

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker m) {
				return null;
			}

			@Override
			public View getInfoContents(Marker m) {
				View infoWindow = getLayoutInflater().inflate(R.layout.maps_info_window, null);
				TextView title = (TextView) infoWindow.findViewById(R.id.info_window_title);
				TextView content = (TextView) infoWindow.findViewById(R.id.info_window_content);
				ImageView details = (ImageView) infoWindow.findViewById(R.id.info_window_icon);

				title.setText(m.getTitle());
				content.setText(m.getSnippet());
				// The details icon is shown only when a tap on the window would actually open the
				// details screen, using the same test as startLibraryDetailsActivity.
				details.setVisibility(canGoToLibraryDetailsActivity(m) ? View.VISIBLE : View.GONE);
				return infoWindow;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.d(LOG_TAG, "Marker info window clicked: " + marker.getId());
				LibrariesMapActivity.this.startLibraryDetailsActivity(marker);
			}
		});

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			private static final float ZOOM_TRESHOLD = 12.0f;
			// Remembers which side of the threshold the last switch went to, so icons are replaced
			// only when the zoom crosses 12, not on every camera move; a zoom of exactly 12
			// triggers neither branch.
			private boolean belowTreshold = false;

			@Override
			public void onCameraChange(CameraPosition cp) {
				if (!belowTreshold && cp.zoom < ZOOM_TRESHOLD) {
					// Just passed below treshold
					belowTreshold = true;
					Log.d(LOG_TAG, "Show smaller icons");
					changeMarkerIcons(R.drawable.ic_launcher_small);
				}

				if (belowTreshold && cp.zoom > ZOOM_TRESHOLD) {
					// Just passed above treshold
					belowTreshold = false;
					Log.d(LOG_TAG, "Show bigger icons");
					changeMarkerIcons(R.drawable.ic_launcher);
				}
			}
		});
		// Markers must exist before zooming, because zoomToLibraryIfIdAvailable looks up the
		// library's marker in markersById.
		showAllLibrariesOnMap();
		zoomToLibraryIfIdAvailable();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_libraries_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_help:
				startActivity(new Intent(this, HelpActivity.class));
				break;
	
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/******************************************************************
	 * Helper methods
	 ******************************************************************/

	private void showAllLibrariesOnMap() {
		LibrariesManager librariesManager = LibrariesManager.getInstance(this);
		// TODO: Do this in Async.
		List<Library> libraries = librariesManager.getLibraries();
		// Libraries without a coordinate are skipped, so they get no marker and no entry in either
		// map.
		for (Library l : libraries) {
			Coordinate c = l.getCoordinate();
			if (c != null) {
				LatLng location = new LatLng(c.getLatitude().floatValue(), c.getLongitude().floatValue());
				Marker m = map.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f) // Make sure these anchor points works on all devices! Otherwise all markers
															 // are not drawn in the center of the coordinates
						.position(location)
						.title(l.getName())
						.snippet(l.getAddress() + ", " + l.getCity())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher_small)));
				markersById.put(l.getId(), m);
			}
		}
		idsByMarker = CommonUtils.reverse(markersById);
	}

	private void zoomToLibraryIfIdAvailable() {
		if (libraryId != null && libraryId >= 0) {
			// Large icons go with the zoom of 13 set below, which is above the threshold of 12
			// used by the camera listener.
			changeMarkerIcons(R.drawable.ic_launcher);
			// Start with library selected in list
			LibrariesManager librariesManager = LibrariesManager.getInstance(this);
			Library library = librariesManager.getLibrary(libraryId);

			Coordinate c = library.getCoordinate();
			if (c != null && map != null) {
				// The info window is opened straight away, before the one second camera animation
				// starts.
				Marker m = markersById.get(libraryId);
				m.showInfoWindow();

				LatLng location = new LatLng(c.getLatitude().floatValue(), c.getLongitude().floatValue());
				// Zoom in, animating the camera.
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(location)
				.zoom(13)
				.build();
				// Animates over 1000 ms with no completion callback.
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
			}
		}
	}

	private void changeMarkerIcons(int drawable) {
		if (!markersById.isEmpty()) {
			for (Marker m : markersById.values()) {
				// The info window state is read before setIcon and the window is reopened
				// afterwards, so a window that was open stays open through the icon swap.
				boolean shown = m.isInfoWindowShown();
				m.setIcon(BitmapDescriptorFactory.fromResource(drawable));
				if (shown) {
					m.showInfoWindow();
				}
			}
		}
	}
	
	private void startLibraryDetailsActivity(Marker marker) {
		if (markersById.isEmpty() || idsByMarker.isEmpty()) {
			// No marker data? No go to details.
			return;
		}
	
		// Markers are matched by their id string rather than by object identity, and the matching
		// stored marker is then the key into idsByMarker; for example, if the clicked marker has
		// the same id as the stored marker of library 7, libId becomes 7.
		Long libId = null;
		for (Marker m : markersById.values()) {
			if (m.getId().equals(marker.getId())) {
				libId = idsByMarker.get(m);
				Log.d(LOG_TAG, "Marker for library [" + libId + "] clicked");
				break;
			}
		}
	
		// Example: when started with libraryId 7, a tap on library 7's window does nothing, while
		// a tap on library 9's window opens details for 9.
		if (libId != null && libId >= 0 && (libraryId == null || !libId.equals(libraryId))) {
			// Marker found for library and it wasn't the marker clicked from a library item before
			Intent intent = new Intent(this, LibrariesDetailsActivity.class);
			intent.putExtra("libraryId", libId);
			
			// Remember coming here from the google map (one can go to another detail screen).
			intent.putExtra("fromGoogleMap", true);
			
			startActivity(intent);
		}
	}
	
	/**
	 * Returns true under exactly the conditions in which startLibraryDetailsActivity opens a
	 * screen, so the icon in the info window matches what a tap does.
	 */
	private boolean canGoToLibraryDetailsActivity(Marker marker) {
		boolean result = false;
		if (markersById.isEmpty() || idsByMarker.isEmpty()) {
			// No marker data? No go to details.
			return result;
		}
	
		Long libId = null;
		for (Marker m : markersById.values()) {
			if (m.getId().equals(marker.getId())) {
				libId = idsByMarker.get(m);
				Log.d(LOG_TAG, "Marker for library [" + libId + "] clicked");
				break;
			}
		}
	
		if (libId != null && libId >= 0 && (libraryId == null || !libId.equals(libraryId))) {
			// Marker found for library and it wasn't the marker clicked from a library item before
			result = true;
		}
	
		return result;
	}
}

// Stand-in for Google Play services' SupportMapFragment (not the real library): draws no map, its
// view is a plain frame that holds the open info window of its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.frame = new FrameLayout(inflater.getContext());
		return map.frame;
	}

	public GoogleMap getMap() {
		// Never null, unlike the real getMap when the map isn't ready.
		return map;
	}
}

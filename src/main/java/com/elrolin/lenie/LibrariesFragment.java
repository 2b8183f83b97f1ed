/*
 * Main-screen fragment that lists all libraries in the sectioned fast-scroll list. onCreateView
 * builds a LibrariesAdapter and fills it from LibrariesManager. Tapping a row opens
 * LibrariesDetailsActivity with that row's library id. The options menu opens the library map
 * without a library id, or the help screen; other items go to the superclass.
 */
package com.elrolin.lenie;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.service.dto.Library;

import java.util.List;

public class LibrariesFragment extends BaseCubissFragment {
		
	@SuppressWarnings("unused")
	private static final String LOG_TAG = LibrariesFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Hands the layout and menu resource ids to the base class's onCreate variant.
	    super.onCreate(savedInstanceState, R.layout.screen_libraries, 
	    									R.menu.menu_libraries);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		
		// Inflate the layout for this Screen
		View rootView = inflater.inflate(R.layout.screen_libraries, container, false); 
		
		ListView listView = (ListView) rootView.findViewById(R.id.library_fastscroll_list);
		LibrariesAdapter adapter = new LibrariesAdapter(getSherlockActivity());
		showLibraries(listView, adapter);
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {  	    	
	    	case R.id.menu_kaart:
	    		// No libraryId extra is sent, unlike the details screen's map item, so the map
	    		// opens without a selected library.
	    		Intent intent = new Intent(getSherlockActivity(), LibrariesMapActivity.class);	    		
    			startActivity(intent);
	    		break;
	    	
	    	case R.id.menu_help:
	    		Intent intent2 = new Intent(getSherlockActivity(), HelpActivity.class);
	    		startActivity(intent2);    		
	    		break;

	    	default:
	            return super.onOptionsItemSelected(item);
	    }
	    
	    return true;
	}
	
	private void showLibraries(ListView listView, final LibrariesAdapter adapter) {
		
		LibrariesManager librariesManager = LibrariesManager.getInstance(getSherlockActivity());
		List<Library> libraries = librariesManager.getLibraries();
		adapter.setLibraryResults(libraries);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Long libraryId = adapter.getLibraryId(position);
				// Header rows return -1 from getLibraryId, so this check makes taps on them do
				// nothing.
				if (libraryId != null && libraryId >= 0) {
					Intent intent = new Intent(getSherlockActivity(), LibrariesDetailsActivity.class);
					intent.putExtra("libraryId", libraryId);
					startActivity(intent);
				}
			}
		});
	}
}

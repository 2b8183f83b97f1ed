/*
 * Shows the sectioned library list in a dialog and reports the library the user taps.
 * showLibraries loads all libraries from LibrariesManager into a LibrariesAdapter and wires the
 * item click. A tap passes the adapter's library id to the listener registered through
 * setOnLibraryChosenListener and then closes the dialog. The listener must be set before a tap to
 * receive it.
 */
package com.elrolin.lenie;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrolin.lenie.managers.LibrariesManager;
import com.elrolin.lenie.service.dto.Library;

import java.util.List;

public class LibrariesChooserDialogFragment extends DialogFragment {
	
	private static final String LOG_TAG = LibrariesChooserDialogFragment.class.getSimpleName();
	
	public interface OnLibraryChosenListener {
		public void chosenLibraryId(Long libraryId);
	}
	
	private OnLibraryChosenListener onLibraryChosenListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog returns a dialog only when this fragment is shown as one, which this title
		// call relies on.
		getDialog().setTitle("Kies een bibliotheek");
		
		// Inflate the layout to use as dialog or embedded fragment
	    View view = inflater.inflate(R.layout.screen_libraries, container, false);
	    
	    showLibraries(view);
	    
	    return view;
	}
	
	public void setOnLibraryChosenListener(OnLibraryChosenListener onLibraryChosenListener) {
		this.onLibraryChosenListener = onLibraryChosenListener;
	}
	
	private void showLibraries(View view) {
		LibrariesManager librariesManager = LibrariesManager.getInstance(getActivity());
		final List<Library> libraries = librariesManager.getLibraries();
		final LibrariesAdapter adapter = new LibrariesAdapter(getActivity());
		adapter.setLibraryResults(libraries);
		ListView listView = (ListView) view.findViewById(R.id.library_fastscroll_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Any row tap closes the dialog, whether or not the listener was called; a header
				// row yields -1 from getLibraryId, which passes the null check.
				Long libraryId = adapter.getLibraryId(position);
				if (libraryId != null && onLibraryChosenListener != null) {
					Log.d(LOG_TAG, "onLibraryChosenListener: " + libraryId);
					onLibraryChosenListener.chosenLibraryId(libraryId);
				}
				LibrariesChooserDialogFragment.this.dismiss();
			}
		});
	}
}

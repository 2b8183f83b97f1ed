package com.elrolin.lenie.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.elrolin.lenie.service.LibraryService;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.dto.Library;
import com.elrolin.lenie.service.io.LibrariesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A singleton class that holds {@link List} of all {@link Library} objects.
 * This list is lazy initialized, so here there is a {@link ManagerInitListener} to handle initialization.
 * And after that you can use the {@link #getInstance(Context)} method to access the {@link Library} objects.
 * 
 * Whenever the singleton is created it makes a (REST) call to get libraries, through the {@link LibraryService}.
 * These libraries are "sanitized" and ordered on city and name.
 */
public class LibrariesManager extends BaseManager {

    private static final String LOG_TAG = LibrariesManager.class.getSimpleName();

    private static LibrariesManager singletonInstance = null;

    private Context context;
    
    private static List<Library> libraries;

    /**
     * Hide the constructor for the singleton pattern.
     * Retrieve the libraries from the {@link LibraryService}.
     * 
     * @param context A {@link Context} object, passed on to the {@link LibraryService}
     * @param managerInitListener Also for lazy loading, as this method returns before the {@link List} of {@link Library} objects is initialized.
     */
    private LibrariesManager(Context context, ManagerInitListener managerInitListener) {
        this.context = context;
        this.managerInitListener = managerInitListener;

        Log.d(LOG_TAG, "Initing a LibrariesManager singleton.");
        retrieveLibrariesFromService();
    }

    /**
     * 
     * @param context A {@link Context} object, passed on to the {@link LibraryService}
     * @param managerInitListener Also for lazy loading, as this method returns before the {@link List} of {@link Library} objects is initialized.
     * @return The singleton instance
     */
    public static LibrariesManager getInstance(Context context, ManagerInitListener managerInitListener) {
        // An existing instance reports managerInited right away once its libraries are loaded.
        // While its first load runs, this listener takes the place of the earlier one and is told
        // when that load finishes.
        if(singletonInstance != null) { 
            Log.v(LOG_TAG, "LibrariesManager singleton already initiated. Returning it now.");

            if(managerInitListener != null) {
                if(libraries == null) {
                    singletonInstance.managerInitListener = managerInitListener;
                } else {
                    managerInitListener.managerInited();
                }
            }

        } else {
            // Only this caller's listener, or a later one given while the load runs, is notified
            // when the service answers.
            singletonInstance = new LibrariesManager(context, managerInitListener);
        }
        return singletonInstance;        
    }

    /**
     * 
     * @param context A {@link Context} object, passed on to the {@link LibraryService}
     * @return The singleton instance
     */
    public static LibrariesManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * 
     * @return A {@link List} with the Libraries.
     */
    public List<Library> getLibraries() {    	
    	// Null until the service callback has run. After that it is the sanitized, sorted list.
    	return libraries;
    }

    /**
     * Populate the {@link #libraries} {@link List} with the {@link Library} objects from the {@link LibraryService}.
     * Then sanitize the libraries, like removing libraries without a city or name, and order the libraries.
     */
    private void retrieveLibrariesFromService() {
        LibraryService libraryService = new LibraryService(context);
        libraryService.startGetLibraries(new RestService.ServiceCallback<LibrariesResponse>() {
            
            public void dataFromService(LibrariesResponse librariesResponse) {
                handleData(librariesResponse);
            }

            
            // The response passed on a connection error is handled exactly like fresh data.
            public void connectionError(LibrariesResponse libraryResponseCache) {
                handleData(libraryResponseCache);
            }
            
            private void handleData(LibrariesResponse librariesResponse) {
                if(librariesResponse != null && librariesResponse.getLibraries() != null) {
                    libraries = librariesResponse.getLibraries();
                } else {
                    // A missing response or list becomes an empty list, which reports
                    // managerCouldNotInitiate.
                    libraries = new ArrayList<Library>();
                }
                
                sanitizeLibraries(libraries);

                if(managerInitListener != null) {
                    if(libraries.isEmpty()) {
                        managerInitListener.managerCouldNotInitiate();
                        // Dropping the instance lets the next getInstance retry, with or without
                        // a listener.
                        singletonInstance = null;
                    } else {
                        managerInitListener.managerInited();
                    }
                } else if(libraries.isEmpty()) {
                    singletonInstance = null;
                }                
            }
        });
    }

    /**
     * Removes libraries without a city or name and prefixes names with "Bibliotheek" where needed.
     * Then sorts the libraries on city and name.
     * 
     * @param libraries The libraries from the service.
     */
    @SuppressLint("DefaultLocale")
    private static void sanitizeLibraries(List<Library> libraries) {
        // Filters the response's own list in place, so that list must support Iterator.remove.
        Iterator<Library> libIter = libraries.iterator();
        while(libIter.hasNext()) {
            Library lib = libIter.next();

            // Remove libraries where no city or name is defined
            if(lib.getCity() == null || "".equals(lib.getCity().trim()) || lib.getName() == null || "".equals(lib.getName().trim())) {
                libIter.remove();
                Log.d(LOG_TAG, "Removed library from list since city name or name was not set: " + lib.getId());
                continue;
            }
            
            // Prefix the name with "Bibliotheek" unless it already contains one of these words
            String libName = lib.getName().toLowerCase();
            // Matching is on the lowercased name, so case does not matter. For example "Centrum"
            // becomes "Bibliotheek Centrum", while "Bieb Noord" stays as is.
            if(!(libName.contains("bibliotheek") || libName.contains("bieb") || libName.contains("service")
            		|| libName.contains("punt") || libName.contains("uitleen") || libName.contains("filiaal")
            		|| libName.contains("vestiging"))) {
                lib.setName("Bibliotheek " + lib.getName());
            }
        }
                
        // Order the libraries on city and after that on name
        Collections.sort(libraries, new Comparator<Library>() {
         
            public int compare(Library lib1, Library lib2) {
                // Case-sensitive String order on city, then on the already prefixed name. Null
                // cities and names were removed above.
                int result = lib1.getCity().compareTo(lib2.getCity());
                if(result == 0) {
                    result = lib1.getName().compareTo(lib2.getName());
                }
                return result;
            }
        });
    }
    
    /**
     * Gets {@link Library} object for provided id
     * 
     * @param libraryId The id for the {@link Library}
     * @return The {@link Library} object that corresponds to passed id
     */
    public Library getLibrary(Long libraryId) {
    	// Linear search that returns the first match. A null libraryId, or a call before the list
    	// is loaded, throws NullPointerException.
    	for(Library library : libraries) {
    		if(libraryId.equals(library.getId())) {
    			return library;
    		}
    	}
    	
    	return null;
    }
}

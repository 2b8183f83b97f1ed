/*
 * Fetches the list of libraries with a GET, allowing a cached answer for up to one week.
 */
package com.elrolin.lenie.service;

import android.content.Context;

import com.elrolin.lenie.service.io.LibrariesResponse;

/**
 * Used to retrieve a list of libraries
 */

public class LibraryService extends RestService<LibrariesResponse> {

    private static final String REST_LIBRARIES = "libraries/";

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int.
     */
    private static final int CACHE_TIME_MS = 7 * 24 * 60 * 60 * 1000; // A week

    private static final String LOG_TAG = LibraryService.class.getSimpleName();

    public LibraryService(Context context) {
        super(context);
    }

    public void startGetLibraries(ServiceCallback<LibrariesResponse> callback) {

        String url = "https://app.library-service.example/rest/" + REST_LIBRARIES;
        // The cache is always allowed for this call; callers cannot switch it off.
        performServiceGET(url, true, CACHE_TIME_MS, LibrariesResponse.class, callback);
    }

}

package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.elrolin.lenie.service.io.SearchResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Creates search request to the Lenie web service.
 *
 */
public class SearchService extends RestService<SearchResponse> {

    public static final String LOG_TAG = "SearchService";

    private static final int CACHE_TIME_MS = 1000 * 60 * 60 * 24; // always less than a day old

    private static final String REST_SEARCH = "search";

    /**
     * These fields make an instance stateful: the session id is reused only across calls on the
     * same instance.
     */
    private String previousSearchTerm;
    private Long previousLibrary;
    private String searchSessionId;

    public SearchService(Context context) {
        super(context);
    }

    /**
     * Performs a GET REST call to the search service with the appropriate search term (UTF-8 encoded),
     * library id and page.
     */
    public void startSearch(final Long libraryId, final String searchTerm, final Long page, final ServiceCallback<SearchResponse> callback) {

        Log.i(LOG_TAG, "Search for '" + searchTerm + "' for library '" + libraryId + "' for page " + page);

        // we URL-encode the search term using UTF-8
        String searchTermUrlEncoded;
        try {
            // URLEncoder turns spaces into '+', so "harry potter" becomes "harry+potter".
            searchTermUrlEncoded = URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "UTF-8 encoding not available!", e);
            // Callers must accept a null response here.
            callback.dataFromService(null);
            return;
        }

        String currentSearchSessionId = null;
        // determine if / when to reset the session id:
        if (searchTerm.equals(previousSearchTerm) && libraryId.equals(previousLibrary) && searchSessionId != null) {
            // we want to stay within the same session
            currentSearchSessionId = searchSessionId;
        }

        // For example, library 5, term "cat", page 2 and session "s1" give "search/5/cat/2/s1".
        // Without a session the path ends at "/2".
        String url = REST_WEBSERVICE + REST_SEARCH + "/" + libraryId + "/" + searchTermUrlEncoded + "/" + page +
                (currentSearchSessionId == null ? "" : ("/" + currentSearchSessionId));

        // The cache is always tried first. Because the session id is part of the URL, it is also
        // part of the cache key.
        performServiceGET(url, true, CACHE_TIME_MS,
                SearchResponse.class, new ServiceCallback<SearchResponse>() {
                    @Override
                    public void dataFromService(SearchResponse searchResponse) {

                        // Session state changes only on data, including cached data. A connection
                        // error leaves the previous state in place.
                        searchSessionId = searchResponse.getSearchSessionId();
                        previousSearchTerm = searchTerm;
                        previousLibrary = libraryId;

                        Log.d(LOG_TAG, "SearchSessionId: " + searchSessionId + ", for SearchTerm: " + previousSearchTerm);

                        callback.dataFromService(searchResponse);
                    }

                    @Override
                    public void connectionError(SearchResponse dataFromCache) {
                        callback.connectionError(dataFromCache);
                    }
                });

    }
}

package com.elrolin.lenie.service;

import android.content.Context;

import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.service.io.SearchItemDetailsResponse;

/**
 * Handles reading the details of a search item.
 *
 */
public class SearchItemDetailsService extends RestService<SearchItemDetailsResponse> {

    public static final String LOG_TAG = "SearchItemDetailsService";

    private static final int CACHE_TIME_MS = 1000 * 60 * 60 * 24 * 7; // always less than 7 days old

    private static final String REST_SEARCH_ITEMDETAILS = "search/details/";

    private Context context;

    public SearchItemDetailsService(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Starts the call to get a particular search item's details.
     *
     * @param useCache If set to true it will first try to return the cached version (if there is one and if it isn't too old)
     * @param searchItemId
     * @param memberNumber
     * @param libraryId
     * @param callback
     */
    public void startGetItemDetails(boolean useCache, String searchItemId, String memberNumber, Long libraryId,
                                    ServiceCallback<SearchItemDetailsResponse> callback) {
        MembersManager ledenManager = MembersManager.getInstance(context);
        // The URL uses the library id stored on the member, not the libraryId argument.
        Member m = ledenManager.getMember(memberNumber, libraryId);
        // For example, library 12 and item "abc" append "search/details/12/abc" to
        // REST_WEBSERVICE.
        String url = REST_WEBSERVICE + REST_SEARCH_ITEMDETAILS + m.getLibraryId() + "/" + searchItemId;

        // useCache becomes tryCacheFirst. Without network the cache is read anyway.
        performServiceGET(url, useCache, CACHE_TIME_MS, SearchItemDetailsResponse.class, callback);
    }
}

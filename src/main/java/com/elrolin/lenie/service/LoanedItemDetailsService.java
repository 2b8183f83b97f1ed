/*
 * Requests extra details for one loaned item of a member. The member is looked up through the
 * MembersManager instance, wrapped with the item id in an ItemDetailsRequest, and posted as JSON.
 * The caller decides whether a cached answer, valid for a week, may be used.
 */
package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.managers.MembersManager;
import com.elrolin.lenie.service.io.ItemDetailsRequest;
import com.elrolin.lenie.service.io.LoanedItemDetailsResponse;

/**
 * Used to retrieve additional info about a loaned item
 */
public class LoanedItemDetailsService extends RestService<LoanedItemDetailsResponse> {

    private static final String REST_OVERVIEW_ITEMDETAILS = "overview/loaneditemdetails";

    private static final int CACHE_TIME_MS = 7 * 24 * 60 * 60 * 1000; // A week

    /**
     * Held so the MembersManager instance can be reached when a request is built.
     */
    private Context context;

    public static final String LOG_TAG = "LoanedItemDetailsService";

    public LoanedItemDetailsService(Context context) {
        super(context);
        this.context = context;
    }

    public void startGetItemDetails(boolean useCache, String itemID, String memberId,
            Long memberLibraryId, ServiceCallback<LoanedItemDetailsResponse> callback) {

        MembersManager ledenManager = MembersManager.getInstance(context);
        // The member must exist locally, because it is converted without a null check.
        Member m = ledenManager.getMember(memberId, memberLibraryId);

        ItemDetailsRequest itemDetailsRequest = new ItemDetailsRequest();
        itemDetailsRequest.setItemId(itemID);
        itemDetailsRequest.setMember(m.toServiceDto());

        String jsonString;
        try {
            jsonString = jsonObjectMapper.writeValueAsString(itemDetailsRequest);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Couldn't map data to JSON to send to server", e);
            // If the request cannot be serialized, the callback gets null and nothing is sent.
            callback.dataFromService(null);
            return;
        }

        String url = "https://app.library-service.example/rest/" + REST_OVERVIEW_ITEMDETAILS;
        // Unlike the plain update posts, this POST passes the caller's useCache flag along with a
        // week's validity.
        performServicePOST(url, jsonString, useCache, CACHE_TIME_MS, LoanedItemDetailsResponse.class,
                callback);

    }
}

/*
 * Asks the server to prolong loans for one or more members in a single POST. A map from member to
 * prolong ids becomes one request item per member. Replies arrive as a ProlongResponse, and
 * caching is never used.
 */
package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.service.io.ProlongRequest;
import com.elrolin.lenie.service.io.ProlongRequestItem;
import com.elrolin.lenie.service.io.ProlongResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to prolong loaned items
 */
public class ProlongService extends RestService<ProlongResponse> {

    private static final String REST_PROLONG = "prolong/";

    public static final String LOG_TAG = "ProlongService";

    public ProlongService(Context context) {
        super(context);
        // No context field is declared in this class, so this assigns a field inherited from the
        // superclass.
        this.context = context;
    }

    /**
     * Unlike the other services, the callback comes first here. On a serialization failure it
     * receives null and nothing is sent.
     */
    public void startProlong(ServiceCallback<ProlongResponse> callback,
            Map<Member, List<String>> membersWithProlongIds) {

        String jsonString;
        try {
            jsonString = jsonObjectMapper.writeValueAsString(createProlongRequest(membersWithProlongIds));
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Couldn't map data to JSON to send to server", e);
            callback.dataFromService(null);
            return;
        }

        String url = "https://app.library-service.example/rest/" + REST_PROLONG;
        // POST never uses cache
        performServicePOST(url, jsonString, false, 0l, ProlongResponse.class, callback);
    }

    /**
     * Builds one item per map key, in the map's key order. Example: {A: [x, y], B: [z]} gives two
     * items, A with x and y and B with z; an empty map gives a request with no items.
     */
    private ProlongRequest createProlongRequest(Map<Member, List<String>> membersWithProlongIds) {
        List<ProlongRequestItem> prolongRequestItems = new ArrayList<ProlongRequestItem>();
        Set<Member> members = membersWithProlongIds.keySet();
        for (Member member : members) {
            ProlongRequestItem item = new ProlongRequestItem();
            item.setMember(member.toServiceDto());
            // The id list is read by the same key used in the loop, so every item pairs a member
            // with its own ids.
            item.setProlongIds(membersWithProlongIds.get(member));
            prolongRequestItems.add(item);
        }

        ProlongRequest prolongRequest = new ProlongRequest();
        prolongRequest.setProlongRequestItems(prolongRequestItems);
        return prolongRequest;
    }

}

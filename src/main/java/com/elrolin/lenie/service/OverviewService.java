/*
 * Gets overview data for several members in one POST and can also report when the cached overview
 * for the same members was stored. Both paths build the request body with
 * getMemberOverzichtRequest, so getOverviewDataCachedDate derives its cache key from the same URL
 * and the same JSON the POST uses. The caller decides whether the POST may use a cached answer,
 * valid for half a day.
 */
package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.service.io.MemberOverzichtRequest;
import com.elrolin.lenie.service.io.MemberOverzichtResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Used to retrieve overview data for multiple Lenie accounts
 */
public class OverviewService extends
        RestService<MemberOverzichtResponse> {

    private static final String REST_OVERVIEW = "overview/";

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private static final int CACHE_TIME_MS = 12 * 60 * 60 * 1000; // Half a day

    private static final String LOG_TAG = OverviewService.class.getSimpleName();

    public OverviewService(Context context) {
        super(context);
    }

    /**
     * Members are serialized in list order, so the same members in another order give different
     * JSON.
     */
    public void startGetOverviewData(List<Member> members,
            boolean useCache, ServiceCallback<MemberOverzichtResponse> callback) {

        String jsonString;
        try {
            jsonString = jsonObjectMapper.writeValueAsString(getMemberOverzichtRequest(members));
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Couldn't map data to JSON to send to server", e);
            callback.dataFromService(null);
            return;
        }

        String url = "https://app.library-service.example/rest/" + REST_OVERVIEW;
        performServicePOST(url, jsonString, useCache, CACHE_TIME_MS, MemberOverzichtResponse.class,
                callback);
    }

    /**
     * Returns null when serialization fails; otherwise it returns whatever getCachedDate gives for
     * the key.
     */
    public Date getOverviewDataCachedDate(List<Member> members) {
        Date result = null;

        try {
            String url = "https://app.library-service.example/rest/" + REST_OVERVIEW;
            // the jsonObjectMapper used here is of the super class RestService
            String jsonString;
            // Must produce exactly the JSON that startGetOverviewData sends for the same list, or
            // the key will not line up with the stored reply.
            jsonString = jsonObjectMapper.writeValueAsString(getMemberOverzichtRequest(members));
            // The key is built from the URL and the request body, so one URL holds a separate
            // entry per member set.
            String key = RestService.createKeyForCache(url, jsonString);

            // get the date from the cache
            result = CubissCacheStringManager.getCachedDate(key, context);

        } catch (JsonProcessingException e) {
            // this should never happen but if does
            // we can't do anything at this level
        }

        return result;
    }

    /**
     * Copies only library id, number and pincode into each service member; an empty list yields a
     * request with an empty member list.
     */
    private MemberOverzichtRequest getMemberOverzichtRequest(List<Member> dbMembers){
        List<com.elrolin.lenie.service.dto.Member> members = new ArrayList<com.elrolin.lenie.service.dto.Member>();
        for (Member dbMember : dbMembers) {
            com.elrolin.lenie.service.dto.Member serviceMember = new com.elrolin.lenie.service.dto.Member();
            serviceMember.setLibraryId(dbMember.getLibraryId());
            serviceMember.setMemberId(dbMember.getNumber());
            serviceMember.setMemberPincode(dbMember.getPincode());
            members.add(serviceMember);
        }
        
        MemberOverzichtRequest overzichtRequestData = new MemberOverzichtRequest();
        overzichtRequestData.setMembers(members);
        return overzichtRequestData;
    }
}

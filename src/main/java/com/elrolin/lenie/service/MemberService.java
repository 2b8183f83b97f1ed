/*
 * Registers, updates and deregisters members through three POST endpoints under "members/". Each
 * public method only chooses the path suffix and hands its request to one shared helper, which
 * serializes it and posts it with caching off. Every reply arrives as a GeneralResponse through
 * the given callback.
 */
package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.MemberDeregisterRequest;
import com.elrolin.lenie.service.io.MemberRegisterRequest;
import com.elrolin.lenie.service.io.MemberUpdateRequest;

/**
 * Used to register, update and deregister a member to a library
 */
public class MemberService extends RestService<GeneralResponse> {

    private static final String REST_MEMBERS = "members/";

    private static final String LOG_TAG = MemberService.class.getSimpleName();

    public MemberService(Context context) {
        super(context);
    }

    public void startRegisterMember(MemberRegisterRequest memberRegisterRequest,
            ServiceCallback<GeneralResponse> callback) {
        // Suffix "register" selects the registration endpoint.
        String url = "https://app.library-service.example/rest/" + REST_MEMBERS + "register";
        startMemberServicePost(url, memberRegisterRequest, callback);
    }

    public void startUpdateMember(MemberUpdateRequest memberUpdateRequest,
            ServiceCallback<GeneralResponse> callback) {
        // Suffix "update" selects the update endpoint.
        String url = "https://app.library-service.example/rest/" + REST_MEMBERS + "update";
        startMemberServicePost(url, memberUpdateRequest, callback);
    }

    public void startRemoveMember(MemberDeregisterRequest memberDeregisterRequest,
            ServiceCallback<GeneralResponse> callback) {
        // Suffix "deregister" selects the removal endpoint.
        String url = "https://app.library-service.example/rest/" + REST_MEMBERS + "deregister";
        startMemberServicePost(url, memberDeregisterRequest, callback);
    }

    /**
     * Shared by all three operations, so serialization and posting behave the same for each; any
     * object Jackson can serialize is accepted.
     */
    private void startMemberServicePost(String url, Object memberRequest,
            ServiceCallback<GeneralResponse> callback) {
        String jsonString;
        try {
            jsonString = jsonObjectMapper.writeValueAsString(memberRequest);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Couldn't map data to JSON to send to server", e);
            // On a serialization failure the callback receives null and no request is sent.
            callback.dataFromService(null);
            return;
        }

        // POST NEVER USE CACHE SO NO USING CACHED DATA NEEDED
        performServicePOST(url, jsonString, false, 0l, GeneralResponse.class, callback);
    }

}

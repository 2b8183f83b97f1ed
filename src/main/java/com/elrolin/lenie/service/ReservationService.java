/*
 * Adds or removes a reservation of one item for one member. Both operations post JSON holding the
 * member and item id to separate endpoints, log the URL, and report a GeneralResponse without
 * using the cache.
 */
package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elrolin.lenie.service.dto.Member;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.ReservationRemovalRequest;
import com.elrolin.lenie.service.io.ReservationRequest;

/**
 * Used to start reservation or remove a reservation of an itemId
 */
public class ReservationService extends RestService<GeneralResponse> {

    /**
     * Endpoint path for adding a reservation; removal uses its own path below.
     */
    private static final String REST_RESERVATION = "reservation/add/";
    private static final String REST_REMOVE_RESERVATION = "reservation/remove/";

    private static final String LOG_TAG = ReservationService.class.getSimpleName();

    public ReservationService(Context context) {
        super(context);
    }

    /**
     * The member is already in its service form; callers convert it from the stored record first.
     */
    public void startReservation(Member member, String itemId,
            ServiceCallback<GeneralResponse> callback) {

        ReservationRequest reservationRequest = new ReservationRequest();
        reservationRequest.setMember(member);
        reservationRequest.setItemId(itemId);

        String jsonString;
        try {
            jsonString = jsonObjectMapper.writeValueAsString(reservationRequest);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Couldn't map data to JSON to send to server", e);
            // On a serialization failure the callback receives null and no request is sent.
            callback.dataFromService(null);
            return;
        }

        String url = "https://app.library-service.example/rest/" + REST_RESERVATION;
        // Logs the endpoint at debug level before posting.
        Log.d(LOG_TAG, url + " called");
        // This is a post so we never use the cache
        performServicePOST(url, jsonString, false, 0l, GeneralResponse.class, callback);
    }

    /**
     * Same steps as startReservation, but with a removal request and the removal endpoint.
     */
    public void startReservationRemoval(Member member, String itemId,
            ServiceCallback<GeneralResponse> callback) {

        ReservationRemovalRequest reservationRemovalRequest = new ReservationRemovalRequest();
        reservationRemovalRequest.setMember(member);
        reservationRemovalRequest.setItemId(itemId);
        
        String jsonString;
        try {
            jsonString = jsonObjectMapper.writeValueAsString(reservationRemovalRequest);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Couldn't map data to JSON to send to server", e);
            // The same null-callback path applies when the removal request cannot be serialized.
            callback.dataFromService(null);
            return;
        }

        String url = "https://app.library-service.example/rest/" + REST_REMOVE_RESERVATION;
        Log.d(LOG_TAG, url + " called");
        // This is a post so we never use the cache
        performServicePOST(url, jsonString, false, 0l, GeneralResponse.class, callback);
    }

}

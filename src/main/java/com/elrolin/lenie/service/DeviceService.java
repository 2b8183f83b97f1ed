/*
 * Posts device update requests as JSON to the device update endpoint and reports the
 * GeneralResponse through the caller's callback. Caching is switched off for these calls.
 */
package com.elrolin.lenie.service;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elrolin.lenie.service.io.DeviceUpdateRequest;
import com.elrolin.lenie.service.io.GeneralResponse;

public class DeviceService extends RestService<GeneralResponse> {

    private static final String REST_DEVICE = "device/";

    private static final String LOG_TAG = DeviceService.class.getSimpleName();

    public DeviceService(Context context) {
        super(context);
    }

    /**
     * The URL is the REST base plus "device/" plus "update".
     */
    public void startUpdateDevice(DeviceUpdateRequest deviceUpdateRequest,
            ServiceCallback<GeneralResponse> callback) {
        String url = "https://app.library-service.example/rest/" + REST_DEVICE + "update";
        startDeviceServicePost(url, deviceUpdateRequest, callback);
    }

    /**
     * Accepts any object that Jackson can serialize as the request body.
     */
    private void startDeviceServicePost(String url, Object deviceRequest,
            ServiceCallback<GeneralResponse> callback) {
        String jsonString;
        try {
            jsonString = jsonObjectMapper.writeValueAsString(deviceRequest);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Couldn't map data to JSON to send to server", e);
            // On a serialization failure the callback receives null and no request is sent, so
            // callbacks must handle a null response.
            callback.dataFromService(null);
            return;
        }

        // POST NEVER USE CACHE SO NO USING CACHED DATA NEEDED
        performServicePOST(url, jsonString, false, 0l, GeneralResponse.class, callback);
    }

}

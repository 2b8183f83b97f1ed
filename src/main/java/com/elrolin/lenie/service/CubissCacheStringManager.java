/*
 * Decides whether a raw service reply may be cached by parsing it as a JSON object and reading its
 * top-level responseCode. A reply is accepted when that code is the name of OK or is absent; any
 * other code, or text that does not parse as an object, is rejected and the reason is logged.
 */
package com.elrolin.lenie.service;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elrolin.lenie.lib.utils.CacheStringsManager;
import com.elrolin.lenie.service.io.GeneralResponse;

import java.io.IOException;
import java.util.Map;

public class CubissCacheStringManager extends CacheStringsManager {

    private static final String LOG_TAG = CubissCacheStringManager.class.getSimpleName();

    @Override
    protected boolean isValidForCaching(String value) {
        boolean valid = false;
        ObjectMapper jsonObjectMapper = new ObjectMapper();

        try {
            // Example: {"responseCode":"ERROR"} gives false, an object with no responseCode gives
            // true, and a top-level array fails mapping and gives false.
            Map<String, Object> json = jsonObjectMapper.readValue(value,
                    new TypeReference<Map<String, Object>>() {
                    });
            String responseCode = (String) json.get("responseCode");
            if (GeneralResponse.ResponseCode.OK.name().equals(responseCode)
                    || (responseCode == null)) {
                valid = true;
            }
            Log.d(LOG_TAG, "isValidForCaching " + valid + " for response code: [" + responseCode
                    + "]");
        } catch (JsonParseException e) {
            Log.e(LOG_TAG, "JsonParseException", e);
        } catch (JsonMappingException e) {
            Log.e(LOG_TAG, "JsonMappingException", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException", e);
        }

        return valid;
    }

}

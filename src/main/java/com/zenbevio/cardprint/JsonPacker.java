package com.zenbevio.cardprint;

import org.json.JSONObject;

/**
 * Packs a request body for the payment server. The packing is plain: the parameters go as they
 * are, as the "json" member of the request.
 */
public class JsonPacker {

    public static JSONObject pack(JSONObject params, String version) {
        return params;
    }
}

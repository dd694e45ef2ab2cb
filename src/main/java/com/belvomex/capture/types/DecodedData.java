/*
 * Carries one decode between the device layer and JSON: either a success with a data source id and
 * bytes, or a bare result code. valueOf and toJsonObject use the same three keys, so a decode
 * written by one can be read by the other.
 */
package com.belvomex.capture.types;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A decode of a device: result 0 with the symbology (data source id) and the bytes read, or a
 * non-zero result (-91 for a canceled read) without data.
 */
public class DecodedData {
    public long result;
    public int dataSourceId;
    /**
     * Starts as an empty array, so a decode that holds only a result has no data rather than null.
     */
    private byte[] mData = new byte[0];

    public static DecodedData create(int dataSourceId, byte[] data) {
        DecodedData decodedData = new DecodedData();
        decodedData.dataSourceId = dataSourceId;
        // The caller's array is stored as is, not copied.
        decodedData.mData = data;
        return decodedData;
    }

    public static DecodedData create(long result) {
        DecodedData decodedData = new DecodedData();
        decodedData.result = result;
        return decodedData;
    }

    public static DecodedData valueOf(JSONObject json) {
        // Missing keys read as 0, and a missing data array leaves the bytes empty.
        DecodedData decodedData = create(json.optInt("dataSourceId"), new byte[0]);
        decodedData.result = json.optLong("result");
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            decodedData.mData = new byte[data.length()];
            for (int i = 0; i < data.length(); i++) {
                // Each number is cast to a byte, so 200 is kept as -56. toJsonObject masks with
                // 0xff and writes 200 again, so values 0 to 255 survive a round trip.
                decodedData.mData[i] = (byte) data.optInt(i);
            }
        }
        return decodedData;
    }

    public String getString() {
        return new String(mData, StandardCharsets.UTF_8);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONArray data = new JSONArray();
        for (byte b : mData) {
            // The mask writes each byte unsigned, in the range 0 to 255, rather than as Java's
            // signed -128 to 127.
            data.put(b & 0xff);
        }
        return new JSONObject().put("result", result).put("dataSourceId", dataSourceId).put("data", data);
    }
}

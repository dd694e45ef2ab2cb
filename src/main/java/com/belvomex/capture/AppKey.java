/*
 * Holds the three strings an application registers with and writes them as the JSON object the
 * service matches. Checking isIncomplete first tells whether any part is missing before the key is
 * sent.
 */
package com.belvomex.capture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key an application registered for, with its application id ("android:" + package) and its
 * developer id. The service opens a reverse client only for a matching key.
 */
public class AppKey {
    private final String mAppKey;
    private final String mAppId;
    private final String mDeveloperId;

    public AppKey(String appKey, String appId, String developerId) {
        mAppKey = appKey;
        mAppId = appId;
        mDeveloperId = developerId;
    }

    /**
     * True when any one of the three is null or empty.
     */
    public boolean isIncomplete() {
        return isEmpty(mAppKey) || isEmpty(mAppId) || isEmpty(mDeveloperId);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public JSONObject toJsonObject() {
        try {
            return new JSONObject().put("appkey", mAppKey).put("appid", mAppId).put("developerid", mDeveloperId);
        } catch (JSONException e) {
            // Fixed key names and string values leave put nothing to reject here, so the checked
            // exception is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}

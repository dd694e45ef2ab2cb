/*
 * Single-method interface that lets code accept any value that can turn itself into an org.json
 * object.
 */
package com.belvomex.json;

import org.json.JSONObject;

/**
 * A value that can be written as a JSON object, such as the params of an RPC request.
 */
public interface JsonObject {
    JSONObject toJsonObject();
}

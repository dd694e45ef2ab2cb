/*
 * Models a property as an id, a type tag and one value field chosen by that tag, and converts it
 * to and from JSON. Each create factory sets the tag together with its matching field, so the
 * other value fields stay null. valueOf reads the tag from JSON to pick a factory, and
 * toJsonObject writes only the field that the tag names. CaptureClient uses both directions: one
 * to send a property and the other to read the property the service answers.
 */
package com.belvomex.capture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A property of the Capture service or of a device: {"id":..,"type":..,"value":..}. Its value is
 * none, a byte, an unsigned long or a data source (a symbology id and its status).
 */
public class Property {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_ULONG = 2;
    public static final int TYPE_DATA_SOURCE = 3;

    public final int id;
    public final int type;
    /**
     * Only the field matching type is set; the others stay null. The trailing underscore is there
     * because byte is a keyword.
     */
    public Byte byte_;
    public Long ulong;
    public DataSource dataSource;

    private Property(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public static Property create(int id) {
        return new Property(id, TYPE_NONE);
    }

    public static Property create(int id, Byte value) {
        Property property = new Property(id, TYPE_BYTE);
        property.byte_ = value;
        return property;
    }

    public static Property createUlong(int id, long value) {
        Property property = new Property(id, TYPE_ULONG);
        property.ulong = value;
        return property;
    }

    public static Property create(int id, DataSource value) {
        Property property = new Property(id, TYPE_DATA_SOURCE);
        property.dataSource = value;
        return property;
    }

    public static Property valueOf(JSONObject json) throws JSONException {
        int id = json.getInt("id");
        // optInt reads a missing or non-numeric type as 0, so such a property falls to the default
        // branch and comes back without a value.
        switch (json.optInt("type")) {
            case TYPE_BYTE:
                // The value is read as an int and narrowed to a byte, which keeps only the low
                // eight bits: 200 becomes -56.
                return create(id, Byte.valueOf((byte) json.getInt("value")));
            case TYPE_ULONG:
                return createUlong(id, json.getLong("value"));
            case TYPE_DATA_SOURCE:
                JSONObject value = json.getJSONObject("value");
                // A missing status reads as 0, while a missing id makes getInt throw
                // JSONException.
                return create(id, new DataSource(value.getInt("id"), value.optInt("status")));
            default:
                return create(id);
        }
    }

    public JSONObject toJsonObject() {
        try {
            JSONObject json = new JSONObject().put("id", id).put("type", type);
            switch (type) {
                case TYPE_BYTE:
                    // The byte is written as a JSON number, which is why valueOf reads it back
                    // with getInt.
                    return json.put("value", byte_);
                case TYPE_ULONG:
                    return json.put("value", ulong);
                case TYPE_DATA_SOURCE:
                    // Requires dataSource to be set, as the DATA_SOURCE factory does.
                    return json.put("value", new JSONObject().put("id", dataSource.id).put("status", dataSource.status));
                default:
                    return json;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Prints the same JSON form that is sent to the service.
        return toJsonObject().toString();
    }

    public static class DataSource {
        public final int id;
        public final int status;

        public DataSource(int id, int status) {
            this.id = id;
            this.status = status;
        }
    }
}

/*
 * Persists String-to-Integer maps in their own private preferences file by turning each map into
 * JSON text stored under a key. The set method builds a JSONObject from the map and stores its
 * string form. The get method parses that string back into a new HashMap, so callers never receive
 * the instance they saved.
 */
package com.belvomex.capture.socketcam.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceSharedPreference {

  private static final String TAG = DataSourceSharedPreference.class.getSimpleName();

  private static final String NAME = "DataSourceSharedPreferences";


  private SharedPreferences mSharedPreferences;

  private DataSourceSharedPreference() {
    // DO NOT IMPLEMENT
  }

  public DataSourceSharedPreference(Context context) {
    if (null == context) {
      Log.e(TAG, "Context is null. Cannot create SharedPreferences ");
      throw new IllegalArgumentException(
          "Context cannot be null while initializing CaptureSharedPreferences");
    }
    mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }

  /**
   * An absent key gives defaultValue. Text that fails to parse gives a new map holding only the
   * entries read before the failure, possibly empty, never the default.
   */
  public HashMap<String, Integer> get(String key, HashMap<String, Integer> defaultValue) {
    if(null == mSharedPreferences){
      return defaultValue;
    }
    String json = mSharedPreferences.getString(key, null);
    if(null == json){
      return defaultValue;
    }
    HashMap<String, Integer> value = new HashMap<>();
    try {
      JSONObject jsonObject = new JSONObject(json);
      Iterator<String> iterator = jsonObject.keys();
      while (iterator.hasNext()) {
        String k = iterator.next();
        // getInt throws JSONException for a value that is not numeric, which ends the loop through
        // the catch below.
        value.put(k, jsonObject.getInt(k));
      }
    } catch (JSONException e) {
      Log.d(TAG,"JSONException while retrieving HashMap value :  json = "+json);
    }
    return value;
  }

  public void set(String key, HashMap<String, Integer> value) {
    if(null == mSharedPreferences){
      return;
    }
    // A map of {a=1} is saved as the text {"a":1}.
    JSONObject jsonObject = new JSONObject(value);
    String json = jsonObject.toString();
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putString(key, json);
    editor.commit();
  }

}

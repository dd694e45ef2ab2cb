/*
 * Keeps byte, int and String values under string keys in one private preferences file named by
 * NAME, shared by every instance built from any Context. The constructor opens the file, and each
 * getter or setter then reads or writes one key. Each getter returns its default when the key is
 * absent. Each setter writes through its own editor and commits at once. Bytes go through the same
 * int storage as ints, so both overloads can read one key.
 */
package com.belvomex.capture.socketcam.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CaptureSharedPreferences {

  public static final String TAG = CaptureSharedPreferences.class.getSimpleName();

  private static final String NAME = "CaptureSharedPreferences";

  public static final String KEY_SOCKET_CAM_STATUS = "SocketCamStatus";

  private SharedPreferences mSharedPreferences;

  /**
   * Blocked so the only way to build an instance is with a Context.
   */
  private CaptureSharedPreferences() {
    // DO NOT IMPLEMENT
  }

  /**
   * A null context is logged and rejected with IllegalArgumentException rather than leaving the
   * preferences unset.
   */
  public CaptureSharedPreferences(Context context) {
    if (null == context) {
      Log.e(TAG, "Context is null. Cannot create SharedPreferences ");
      throw new IllegalArgumentException(
          "Context cannot be null while initializing CaptureSharedPreferences");
    }
    mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }

  /**
   * The stored int is narrowed on read: a key set to 300 through the int overload reads back here
   * as 44, and -5 stays -5.
   */
  public byte get(String key, byte defaultValue) {
    if(null == mSharedPreferences){
      return defaultValue;
    }
    return (byte) mSharedPreferences.getInt(key, defaultValue);
  }

  public void set(String key, byte value) {
    if(null == mSharedPreferences){
      return;
    }
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putInt(key, value);
    // commit() writes to disk before returning, so a later get from any instance sees the value.
    editor.commit();
  }

  public int get(String key, int defaultValue) {
    if(null == mSharedPreferences){
      return defaultValue;
    }
    return mSharedPreferences.getInt(key, defaultValue);
  }

  public void set(String key, int value) {
    if(null == mSharedPreferences){
      return;
    }
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public String get(String key, String defaultValue) {
    if(null == mSharedPreferences){
      return defaultValue;
    }
    return mSharedPreferences.getString(key, defaultValue);
  }

  public void set(String key, String value) {
    if(null == mSharedPreferences){
      return;
    }
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putString(key, value);
    editor.commit();
  }
}

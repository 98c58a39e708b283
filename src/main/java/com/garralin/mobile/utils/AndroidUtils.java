/*
 * Static methods forward straight to native calls that take an Android Context or view object, or
 * that return device and application strings. Instances only wrap a native pointer, and the
 * ownership flag decides whether that pointer is released.
 */
package com.garralin.mobile.utils;

import android.content.Context;

public class AndroidUtils {
  protected boolean swigCMemOwn;
  
  private long swigCPtr;

  public AndroidUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static void attachJVM(final Object view) {
    AndroidUtilsModuleJNI.AndroidUtils_attachJVM(view);
  }

  public static String getApplicationLable() {
    return AndroidUtilsModuleJNI.AndroidUtils_getApplicationLable();
  }

  public static long getCPtr(AndroidUtils obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static String getDeviceOS() {
    return AndroidUtilsModuleJNI.AndroidUtils_getDeviceOS();
  }

  public static String getDeviceType() {
    return AndroidUtilsModuleJNI.AndroidUtils_getDeviceType();
  }

  public static void setContext(Context context) {
    AndroidUtilsModuleJNI.AndroidUtils_setContext(context);
  }

  /**
   * Calling this twice is harmless: the first call zeroes the pointer, and the native object is
   * freed only if this wrapper owned it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AndroidUtilsModuleJNI.delete_AndroidUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

}

// Stand-in for the map SDK's native AndroidUtils bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.utils;

import android.content.Context;
import android.os.Build;

/** No job reaches it: it answers from the Android API and the context it was given. */
public class AndroidUtilsModuleJNI {
  private static volatile Context context;

  /** There is no native thread to attach to the Java VM. */
  public static void AndroidUtils_attachJVM(Object view) {
  }

  public static String AndroidUtils_getApplicationLable() {
    Context appContext = context;
    return appContext == null ? "" : String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()));
  }

  public static String AndroidUtils_getDeviceOS() {
    return "Android " + Build.VERSION.RELEASE;
  }

  public static String AndroidUtils_getDeviceType() {
    return Build.MODEL;
  }

  public static void AndroidUtils_setContext(Context newContext) {
    context = newContext;
  }

  public static void delete_AndroidUtils(long ptr) {
  }
}

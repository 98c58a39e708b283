// Stand-in for the map SDK's log (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.utils;

public class Log {
  public static void error(String message) {
    android.util.Log.e("garralin Mobile SDK", message);
  }
}

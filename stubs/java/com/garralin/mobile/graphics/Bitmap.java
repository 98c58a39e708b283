// Stand-in for the map SDK's bitmap (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.graphics;

/** The image of a marker style; it keeps the Android bitmap it is made from. */
public class Bitmap {
  private final android.graphics.Bitmap image;

  public Bitmap(android.graphics.Bitmap image) {
    this.image = image;
  }
}

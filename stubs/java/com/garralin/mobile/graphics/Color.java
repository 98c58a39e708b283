// Stand-in for the map SDK's colour (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.graphics;

public class Color {
  private final long argb;

  /** Takes 0xAARRGGBB; an int literal such as 0xFFFF0000 arrives sign-extended. */
  public Color(long argb) {
    this.argb = argb & 0xFFFFFFFFL;
  }

  public long getARGB() {
    return argb;
  }
}

// Stand-in for the map SDK's screen bounds (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class ScreenBounds extends Bounds<ScreenPos> {
  public ScreenBounds(ScreenPos min, ScreenPos max) {
    super(min, max);
  }
}

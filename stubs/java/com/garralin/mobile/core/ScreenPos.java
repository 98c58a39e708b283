// Stand-in for the map SDK's screen position (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class ScreenPos {
  private final float x;
  private final float y;

  public ScreenPos(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }
}

// Stand-in for the map SDK's bounds (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

/** The min and max corners that MapBounds and ScreenBounds share. */
public class Bounds<P> {
  private final P min;
  private final P max;

  public Bounds(P min, P max) {
    this.min = min;
    this.max = max;
  }

  public P getMin() {
    return min;
  }

  public P getMax() {
    return max;
  }
}

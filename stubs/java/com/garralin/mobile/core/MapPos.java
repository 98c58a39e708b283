// Stand-in for the map SDK's map position (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class MapPos extends NativeObject {
  private final double x;
  private final double y;

  public MapPos(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** A copy of the position a bridge returned under this handle. */
  public MapPos(long cPtr, boolean cMemoryOwn) {
    this(NativeHeap.<MapPos>take(cPtr));
  }

  private MapPos(MapPos pos) {
    this(pos.x, pos.y);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}

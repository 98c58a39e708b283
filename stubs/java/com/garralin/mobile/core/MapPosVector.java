// Stand-in for the map SDK's MapPosVector (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class MapPosVector extends SwigVector<MapPos> {
  public MapPosVector() {
  }

  public MapPosVector(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}

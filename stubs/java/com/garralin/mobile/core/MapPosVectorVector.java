// Stand-in for the map SDK's MapPosVectorVector (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class MapPosVectorVector extends SwigVector<MapPosVector> {
  public MapPosVectorVector() {
  }

  public MapPosVectorVector(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}

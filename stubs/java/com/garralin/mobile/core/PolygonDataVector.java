// Stand-in for the map SDK's PolygonDataVector (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

/** Only MultiPolygon, which no job reaches, names it; its items are opaque here. */
public class PolygonDataVector extends SwigVector<Object> {
  public PolygonDataVector(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}

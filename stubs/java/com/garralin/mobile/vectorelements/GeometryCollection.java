// Stand-in for the map SDK's geometry collection element (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

/** The base of MultiPolygon, which no job reaches. */
public class GeometryCollection extends VectorElement {
  public GeometryCollection(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}

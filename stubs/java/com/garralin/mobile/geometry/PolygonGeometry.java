// Stand-in for the map SDK's polygon geometry (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;

import java.util.List;

public class PolygonGeometry extends Geometry {
  public PolygonGeometry(List<MapPos> outerRing) {
    super(outerRing);
  }
}

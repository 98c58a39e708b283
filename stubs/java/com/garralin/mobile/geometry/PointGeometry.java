// Stand-in for the map SDK's point geometry (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;

import java.util.Collections;

public class PointGeometry extends Geometry {
  public PointGeometry(MapPos pos) {
    super(Collections.singletonList(pos));
  }
}

// Stand-in for the map SDK's line geometry (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;

import java.util.List;

public class LineGeometry extends Geometry {
  public LineGeometry(List<MapPos> poses) {
    super(poses);
  }
}

// Stand-in for the map SDK's geometry base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.NativeObject;

import java.util.ArrayList;
import java.util.List;

public class Geometry extends NativeObject {
  private final List<MapPos> poses;

  protected Geometry(List<MapPos> poses) {
    this.poses = new ArrayList<>(poses);
  }

  /** A copy of the vertices (of the outer ring, for a polygon). */
  public List<MapPos> poses() {
    return new ArrayList<>(poses);
  }

  /** The centre of the bounding box of the vertices. */
  public MapPos getCenterPos() {
    double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
    for (MapPos p : poses) {
      minX = Math.min(minX, p.getX());
      minY = Math.min(minY, p.getY());
      maxX = Math.max(maxX, p.getX());
      maxY = Math.max(maxY, p.getY());
    }
    return new MapBounds(new MapPos(minX, minY), new MapPos(maxX, maxY)).getCenter();
  }
}

// Stand-in for the map SDK's map bounds (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class MapBounds extends Bounds<MapPos> {
  public MapBounds(MapPos min, MapPos max) {
    super(min, max);
  }

  public MapPos getCenter() {
    return new MapPos((getMin().getX() + getMax().getX()) / 2, (getMin().getY() + getMax().getY()) / 2);
  }
}

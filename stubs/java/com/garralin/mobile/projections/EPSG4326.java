// Stand-in for the map SDK's EPSG:4326 projection (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;

/** EPSG:4326 is WGS84 longitude/latitude in degrees, so both conversions keep the numbers. */
public class EPSG4326 extends Projection {
  @Override
  public MapPos fromWgs84(MapPos wgs84) {
    return new MapPos(wgs84.getX(), wgs84.getY());
  }

  @Override
  public MapPos toWgs84(MapPos pos) {
    return new MapPos(pos.getX(), pos.getY());
  }

  @Override
  public MapBounds getBounds() {
    return new MapBounds(new MapPos(-180, -90), new MapPos(180, 90));
  }
}

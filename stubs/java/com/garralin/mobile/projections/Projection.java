// Stand-in for the map SDK's projection base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.NativeObject;

public abstract class Projection extends NativeObject {
  /** The projected position of a WGS84 longitude (x) and latitude (y). */
  public abstract MapPos fromWgs84(MapPos wgs84);

  /** The WGS84 longitude (x) and latitude (y) of a projected position. */
  public abstract MapPos toWgs84(MapPos pos);

  /** The projection's extent, in its own units. */
  public abstract MapBounds getBounds();
}

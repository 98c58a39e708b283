// Stand-in for the map SDK's map view options (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.components;

import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;

/** The base projection is EPSG:4326 until set (MainActivity never sets one). */
public class Options {
  private volatile Projection baseProjection = new EPSG4326();
  private volatile ScreenPos scaleBarPadding = new ScreenPos(0, 0);

  public void setBaseProjection(Projection baseProjection) {
    this.baseProjection = baseProjection;
  }

  public Projection getBaseProjection() {
    return baseProjection;
  }

  public void setScaleBarPadding(ScreenPos scaleBarPadding) {
    this.scaleBarPadding = scaleBarPadding;
  }
}

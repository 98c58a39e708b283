// Stand-in for the map SDK's point style builder (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

public class PointStyleBuilder extends StyleBuilder {
  float size;

  public void setSize(float size) {
    this.size = size;
  }

  public PointStyle buildStyle() {
    return new PointStyle(this);
  }
}

// Stand-in for the map SDK's polygon style builder (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

public class PolygonStyleBuilder extends StyleBuilder {
  LineStyle lineStyle;

  public void setLineStyle(LineStyle lineStyle) {
    this.lineStyle = lineStyle;
  }

  public PolygonStyle buildStyle() {
    return new PolygonStyle(this);
  }
}

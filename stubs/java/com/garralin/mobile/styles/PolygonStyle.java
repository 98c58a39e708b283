// Stand-in for the map SDK's polygon style (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

public class PolygonStyle extends Style {
  private final LineStyle lineStyle;

  PolygonStyle(PolygonStyleBuilder builder) {
    super(builder);
    lineStyle = builder.lineStyle;
  }

  public LineStyle getLineStyle() {
    return lineStyle;
  }
}

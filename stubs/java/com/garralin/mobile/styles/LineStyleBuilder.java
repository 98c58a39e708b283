// Stand-in for the map SDK's line style builder (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

public class LineStyleBuilder extends StyleBuilder {
  float width;
  LineEndType lineEndType;

  public void setWidth(float width) {
    this.width = width;
  }

  public void setLineEndType(LineEndType lineEndType) {
    this.lineEndType = lineEndType;
  }

  public LineStyle buildStyle() {
    return new LineStyle(this);
  }
}

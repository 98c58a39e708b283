// Stand-in for the map SDK's point style (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

public class PointStyle extends Style {
  private final float size;

  PointStyle(PointStyleBuilder builder) {
    super(builder);
    size = builder.size;
  }
}

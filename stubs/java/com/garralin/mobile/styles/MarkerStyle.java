// Stand-in for the map SDK's marker style (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;

public class MarkerStyle extends Style {
  private final Bitmap bitmap;
  private final boolean scaleWithDPI;
  private final float size;
  private final float anchorX;
  private final float anchorY;

  MarkerStyle(MarkerStyleBuilder builder) {
    super(builder);
    bitmap = builder.bitmap;
    scaleWithDPI = builder.scaleWithDPI;
    size = builder.size;
    anchorX = builder.anchorX;
    anchorY = builder.anchorY;
  }
}

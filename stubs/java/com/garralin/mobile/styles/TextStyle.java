// Stand-in for the map SDK's text style (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class TextStyle extends Style {
  private final Color strokeColor;
  private final float fontSize;
  private final float strokeWidth;
  private final boolean hideIfOverlapped;

  TextStyle(TextStyleBuilder builder) {
    super(builder);
    strokeColor = builder.strokeColor;
    fontSize = builder.fontSize;
    strokeWidth = builder.strokeWidth;
    hideIfOverlapped = builder.hideIfOverlapped;
  }
}

// Stand-in for the map SDK's text style builder (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class TextStyleBuilder extends StyleBuilder {
  Color strokeColor;
  float fontSize;
  float strokeWidth;
  boolean hideIfOverlapped;

  public void setStrokeColor(Color strokeColor) {
    this.strokeColor = strokeColor;
  }

  public void setFontSize(float fontSize) {
    this.fontSize = fontSize;
  }

  public void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
  }

  public void setHideIfOverlapped(boolean hideIfOverlapped) {
    this.hideIfOverlapped = hideIfOverlapped;
  }

  public TextStyle buildStyle() {
    return new TextStyle(this);
  }
}

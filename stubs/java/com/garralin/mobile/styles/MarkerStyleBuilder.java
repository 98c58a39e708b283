// Stand-in for the map SDK's marker style builder (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;

public class MarkerStyleBuilder extends StyleBuilder {
  Bitmap bitmap;
  boolean scaleWithDPI;
  float size;
  float anchorX;
  float anchorY;

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public void setScaleWithDPI(boolean scaleWithDPI) {
    this.scaleWithDPI = scaleWithDPI;
  }

  public void setSize(float size) {
    this.size = size;
  }

  public void setAnchorPoint(float x, float y) {
    anchorX = x;
    anchorY = y;
  }

  public MarkerStyle buildStyle() {
    return new MarkerStyle(this);
  }
}

// Stand-in for the map SDK's style base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.core.NativeObject;
import com.garralin.mobile.graphics.Color;

public class Style extends NativeObject {
  private final Color color;

  Style(StyleBuilder builder) {
    color = builder.color;
  }

  public Color getColor() {
    return color;
  }
}

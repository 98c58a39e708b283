// Stand-in for the map SDK's style builder base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

public class StyleBuilder {
  Color color = new Color(0xFFFFFFFF);

  public void setColor(Color color) {
    this.color = color;
  }
}

// Stand-in for the map SDK's marker element (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.MarkerStyle;

import java.util.Collections;

public class Marker extends VectorElement {
  private volatile float rotation;

  public Marker(MapPos pos, MarkerStyle style) {
    super(ElementData.create("Marker", Collections.singletonList(pos), style), true);
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  public void setStyle(MarkerStyle style) {
    data.style = style;
  }
}

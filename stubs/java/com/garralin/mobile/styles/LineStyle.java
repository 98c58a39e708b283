// Stand-in for the map SDK's line style (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.core.FloatVector;

import java.util.ArrayList;
import java.util.List;

public class LineStyle extends Style {
  private final float width;
  private final LineEndType lineEndType;
  private volatile List<Float> dashArray = new ArrayList<>();

  LineStyle(LineStyleBuilder builder) {
    super(builder);
    width = builder.width;
    lineEndType = builder.lineEndType;
  }

  public void setLineDasharray(FloatVector dashArray) {
    this.dashArray = dashArray.toList();
  }

  public FloatVector getLineDasharray() {
    FloatVector copy = new FloatVector();
    for (Float length : dashArray) {
      copy.add(length);
    }
    return copy;
  }
}

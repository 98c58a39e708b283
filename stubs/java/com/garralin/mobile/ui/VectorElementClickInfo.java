// Stand-in for the map SDK's vector element click info (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.ui;

import com.garralin.mobile.vectorelements.VectorElement;

public class VectorElementClickInfo {
  private final VectorElement vectorElement;

  public VectorElementClickInfo(VectorElement vectorElement) {
    this.vectorElement = vectorElement;
  }

  public VectorElement getVectorElement() {
    return vectorElement;
  }
}

// Stand-in for the map SDK's vector element click info (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.ui;

import com.garralin.mobile.vectorelements.VectorElement;

public class VectorElementClickInfo {
  private final VectorElement vectorElement;
  private final boolean haveMoreSelected;

  public VectorElementClickInfo(VectorElement vectorElement) {
    this(vectorElement, false);
  }

  /** haveMoreSelected: more overlapping elements under the tap are reported after this one. */
  public VectorElementClickInfo(VectorElement vectorElement, boolean haveMoreSelected) {
    this.vectorElement = vectorElement;
    this.haveMoreSelected = haveMoreSelected;
  }

  public boolean haveMoreSelected() {
    return haveMoreSelected;
  }

  public VectorElement getVectorElement() {
    return vectorElement;
  }
}

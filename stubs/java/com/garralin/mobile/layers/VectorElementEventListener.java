// Stand-in for the map SDK's vector element click listener (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorElementClickInfo;

public class VectorElementEventListener {
  /** Returns true when the click is handled and goes no further. */
  public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
    return false;
  }
}

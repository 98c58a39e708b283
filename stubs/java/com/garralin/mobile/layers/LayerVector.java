// Stand-in for the map SDK's LayerVector (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.layers;

import com.garralin.mobile.core.SwigVector;

public class LayerVector extends SwigVector<Layer> {
  public LayerVector(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}

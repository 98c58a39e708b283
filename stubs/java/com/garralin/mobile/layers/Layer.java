// Stand-in for the map SDK's layer base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.layers;

import com.garralin.mobile.core.NativeObject;

public class Layer extends NativeObject {
  private volatile boolean visible = true;

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}

// Stand-in for the map SDK's vector layer (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.LocalVectorDataSource;

/** Keeps its data source and click listener; with no map drawn, no click reaches the listener. */
public class VectorLayer extends Layer {
  private final LocalVectorDataSource dataSource;
  private volatile VectorElementEventListener listener;

  public VectorLayer(LocalVectorDataSource dataSource) {
    this.dataSource = dataSource;
  }

  public LocalVectorDataSource getDataSource() {
    return dataSource;
  }

  public void setVectorElementEventListener(VectorElementEventListener listener) {
    this.listener = listener;
  }

  /** With no map drawn, a tap is delivered by calling this listener (once per hit element). */
  public VectorElementEventListener getVectorElementEventListener() {
    return listener;
  }
}

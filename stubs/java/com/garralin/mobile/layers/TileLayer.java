// Stand-in for the map SDK's tile layer base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;

public abstract class TileLayer extends Layer {
  private final TileDataSource dataSource;

  protected TileLayer(TileDataSource dataSource) {
    this.dataSource = dataSource;
  }
}

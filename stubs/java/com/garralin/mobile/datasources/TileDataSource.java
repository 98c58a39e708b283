// Stand-in for the map SDK's tile data source base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.datasources;

public class TileDataSource {
  private final int minZoom;
  private final int maxZoom;

  protected TileDataSource(int minZoom, int maxZoom) {
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
  }
}

// Stand-in for the map SDK's raster tile layer (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;

public class RasterTileLayer extends TileLayer {
  public RasterTileLayer(TileDataSource dataSource) {
    super(dataSource);
  }
}

// Stand-in for the map SDK's HTTP tile data source (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;

/** Keeps its URL template; it fetches no tiles, since nothing is drawn. */
public class HTTPTileDataSource extends TileDataSource {
  private final String baseURL;
  private final Projection projection;

  public HTTPTileDataSource(int minZoom, int maxZoom, String baseURL, Projection projection) {
    super(minZoom, maxZoom);
    this.baseURL = baseURL;
    this.projection = projection;
  }
}

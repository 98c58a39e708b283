// Stand-in for the map SDK's local spatial index types (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.datasources;

public enum LocalSpatialIndexType {
  LOCAL_SPATIAL_INDEX_TYPE_KDTREE
}

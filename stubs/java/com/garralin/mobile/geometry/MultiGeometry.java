// Stand-in for the map SDK's multi-geometry (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.NativeObject;

/** Only MultiPolygon, which no job reaches, names it. */
public class MultiGeometry extends NativeObject {
}

// Stand-in for the map SDK's geometry collection style (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

import com.garralin.mobile.core.NativeObject;

/** Only MultiPolygon, which no job reaches, names it. */
public class GeometryCollectionStyle extends NativeObject {
}

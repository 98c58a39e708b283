// Stand-in for the map SDK's line end types (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.styles;

public enum LineEndType {
  LINE_END_TYPE_NONE
}

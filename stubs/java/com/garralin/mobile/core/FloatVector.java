// Stand-in for the map SDK's FloatVector (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class FloatVector extends SwigVector<Float> {
  public void add(float value) {
    add(Float.valueOf(value));
  }
}

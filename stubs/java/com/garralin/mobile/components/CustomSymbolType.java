// Stand-in for the map SDK's custom symbol types (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.components;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** No caller names a type, so there are no named constants: one instance per native value. */
public final class CustomSymbolType {
  private static final Map<Integer, CustomSymbolType> byValue = new ConcurrentHashMap<>();
  private final int swigValue;

  private CustomSymbolType(int swigValue) {
    this.swigValue = swigValue;
  }

  public int swigValue() {
    return swigValue;
  }

  public static CustomSymbolType swigToEnum(int swigValue) {
    return byValue.computeIfAbsent(swigValue, CustomSymbolType::new);
  }
}

// Stand-in for the map SDK's metadata Variant (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

public class Variant {
  private final String string;

  public Variant(String string) {
    this.string = string;
  }

  public String getString() {
    return string;
  }
}

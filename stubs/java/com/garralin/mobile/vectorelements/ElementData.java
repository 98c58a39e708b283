// Stand-in for the map SDK's native vector element state (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.NativeHeap;
import com.garralin.mobile.core.Variant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the native side keeps of one element: its poses (own copies), holes, style and metadata.
 * The element bridges and the stand-in elements share it through the element's pointer.
 */
final class ElementData {
  final String className;
  volatile List<MapPos> poses;
  volatile List<List<MapPos>> holes = Collections.emptyList();
  volatile Object style;
  final Map<String, Variant> metaData = new ConcurrentHashMap<>();

  private ElementData(String className, List<MapPos> poses, Object style) {
    this.className = className;
    this.poses = poses;
    this.style = style;
  }

  static long create(String className, List<MapPos> poses, Object style) {
    return NativeHeap.put(new ElementData(className, new ArrayList<>(poses), style));
  }

  static ElementData of(long ptr) {
    return NativeHeap.get(ptr);
  }

  /** A handle to a copy of the poses, for a MapPosVector to adopt. */
  long posesHandle() {
    return NativeHeap.put(new ArrayList<>(poses));
  }

  long styleHandle() {
    return NativeHeap.put(style);
  }

  static UnsupportedOperationException noWkt() {
    return new UnsupportedOperationException("the map SDK stand-in reads no WKT");
  }
}

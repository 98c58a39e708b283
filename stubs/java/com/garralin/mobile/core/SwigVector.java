// Stand-in for the map SDK's SWIG std::vector wrappers (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

import java.util.ArrayList;
import java.util.List;

public class SwigVector<T> extends NativeObject {
  private final List<T> items;

  public SwigVector() {
    items = new ArrayList<>();
  }

  /** Adopts the list that a bridge returned under this handle. */
  public SwigVector(long cPtr, boolean cMemoryOwn) {
    items = NativeHeap.take(cPtr);
  }

  public void add(T item) {
    items.add(item);
  }

  public T get(int index) {
    return items.get(index);
  }

  public long size() {
    return items.size();
  }

  public void clear() {
    items.clear();
  }

  /** A copy of the items: the native side keeps its own copy of what it is handed. */
  public List<T> toList() {
    return new ArrayList<>(items);
  }
}

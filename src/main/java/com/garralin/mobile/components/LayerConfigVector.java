/*
 * Java wrapper for a native list of LayerConfig entries; add, get, set, size, capacity and reserve
 * are forwarded through JNI. Layers.setLayersStyle takes it to supply per-layer settings. Each
 * wrapper frees its native list on delete or finalize only if it owns it.
 */
package com.garralin.mobile.components;

public class LayerConfigVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public LayerConfigVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LayerConfigVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Ownership is dropped before the native free, so a later finalize cannot free the same
        // list twice.
        LayerConfigModuleJNI.delete_LayerConfigVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LayerConfigVector() {
    this(LayerConfigModuleJNI.new_LayerConfigVector__SWIG_0(), true);
  }

  public LayerConfigVector(long capacity) {
    this(LayerConfigModuleJNI.new_LayerConfigVector__SWIG_1(capacity), true);
  }

  public boolean isEmpty() {
    return LayerConfigModuleJNI.LayerConfigVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LayerConfigModuleJNI.LayerConfigVector_clear(swigCPtr, this);
  }

  public void add(LayerConfig element) {
    // The element is passed as its native pointer; a null element becomes pointer 0.
    LayerConfigModuleJNI.LayerConfigVector_add(swigCPtr, this, LayerConfig.getCPtr(element), element);
  }

  public LayerConfig get(int index) {
    // Each call wraps the returned pointer with ownership set, so every get yields a separate
    // wrapper that frees its own native object.
    return new LayerConfig(LayerConfigModuleJNI.LayerConfigVector_get(swigCPtr, this, index), true);
  }

  /**
   * Like add, the element is passed by native pointer, with null mapped to 0.
   */
  public void set(int index, LayerConfig element) {
    LayerConfigModuleJNI.LayerConfigVector_set(swigCPtr, this, index, LayerConfig.getCPtr(element), element);
  }

  public long size() {
    return LayerConfigModuleJNI.LayerConfigVector_size(swigCPtr, this);
  }

  public long capacity() {
    return LayerConfigModuleJNI.LayerConfigVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LayerConfigModuleJNI.LayerConfigVector_reserve(swigCPtr, this, n);
  }

}

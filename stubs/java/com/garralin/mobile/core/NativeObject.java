// Stand-in for the map SDK's SWIG object base (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

/**
 * A plain Java object of the stand-in: its state is its own fields, and its "pointer" is an id
 * that the wrappers pass along with the object itself.
 */
public class NativeObject {
  protected final transient long swigCPtr = NativeHeap.newId();

  public static long getCPtr(NativeObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The object a bridge handed back under this handle. */
  public static <T> T swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    return NativeHeap.take(cPtr);
  }
}

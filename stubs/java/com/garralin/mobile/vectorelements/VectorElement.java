// Stand-in for the map SDK's native vector element base class (com.garralin.mobile): plain Java,
// no renderer. It keeps the pointer handle that the SDK's wrapper classes pass to it.
package com.garralin.mobile.vectorelements;

public class VectorElement {
  protected long swigCPtr;
  protected boolean swigCMemOwn;

  public VectorElement(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
    swigCMemOwn = cMemoryOwn;
  }
}

// Stand-in for the map SDK's native vector element base class (com.garralin.mobile): plain Java,
// no renderer. It keeps the pointer handle that the SDK's wrapper classes pass to it, and the state under it.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.NativeHeap;
import com.garralin.mobile.core.Variant;

/** Its state (poses, style, metadata) is the {@link ElementData} under its pointer. */
public class VectorElement {
  protected long swigCPtr;
  protected boolean swigCMemOwn;
  final ElementData data;
  private volatile boolean visible = true;

  public VectorElement(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
    swigCMemOwn = cMemoryOwn;
    data = ElementData.of(cPtr);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeHeap.free(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setMetaDataElement(String key, Variant element) {
    data.metaData.put(key, element);
  }

  /** An empty Variant when the key is not set. */
  public Variant getMetaDataElement(String key) {
    Variant element = data.metaData.get(key);
    return element != null ? element : new Variant("");
  }

  /** Nothing is drawn, so there is no redraw to switch on or off. */
  public void autoNotifyElementChanged(boolean notify) {
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}

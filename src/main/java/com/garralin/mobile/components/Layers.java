/*
 * Java handle to a native ordered collection of map layers. Counting, lookup, insertion, removal,
 * reordering, bulk replacement and height are forwarded through JNI with the stored native
 * pointer. It also applies named styles to a data source's layers and sets resource root paths.
 * Two wrappers are equal when they hold the same native pointer, so equality follows the native
 * object, not the Java object.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerVector;

public class Layers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Layers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Layers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayersModuleJNI.delete_Layers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int count() {
    return LayersModuleJNI.Layers_count(swigCPtr, this);
  }

  public Layer get(int index) {
    long cPtr = LayersModuleJNI.Layers_get(swigCPtr, this, index);
    // A 0 pointer from native gives null; any other pointer goes to swigCreatePolymorphicInstance
    // with ownership set to true.
    return (cPtr == 0) ? null : Layer.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void add(Layer layer) {
    // Layer.getCPtr turns a null layer into pointer 0 before the native call.
    LayersModuleJNI.Layers_add(swigCPtr, this, Layer.getCPtr(layer), layer);
  }

  public void addAll(LayerVector layers) {
    LayersModuleJNI.Layers_addAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }

  public boolean remove(Layer layer) {
    return LayersModuleJNI.Layers_remove(swigCPtr, this, Layer.getCPtr(layer), layer);
  }

  public boolean removeAll(LayerVector layers) {
    return LayersModuleJNI.Layers_removeAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }

  public void clear() {
    LayersModuleJNI.Layers_clear(swigCPtr, this);
  }

  public void set(int index, Layer layer) {
    LayersModuleJNI.Layers_set(swigCPtr, this, index, Layer.getCPtr(layer), layer);
  }

  public void insert(int pos, Layer layer) {
    LayersModuleJNI.Layers_insert(swigCPtr, this, pos, Layer.getCPtr(layer), layer);
  }

  public void swapLayerOrder(Layer layer1, Layer layer2) {
    LayersModuleJNI.Layers_swapLayerOrder(swigCPtr, this, Layer.getCPtr(layer1), layer1, Layer.getCPtr(layer2), layer2);
  }

  public LayerVector getAll() {
    // The returned LayerVector owns its native object, so it is released by its own delete or
    // finalize, independently of this wrapper.
    return new LayerVector(LayersModuleJNI.Layers_getAll(swigCPtr, this), true);
  }

  public void setAll(LayerVector layers) {
    LayersModuleJNI.Layers_setAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }

  public float getHeight() {
    return LayersModuleJNI.Layers_getHeight(swigCPtr, this);
  }

  public void setHeight(float height) {
    LayersModuleJNI.Layers_setHeight(swigCPtr, this, height);
  }

  /**
   * This overload also passes a LayerConfigVector of per-layer settings, which the overload below
   * omits.
   */
  public void setLayersStyle(String dataSourceId, String styleName, LayerConfigVector config, String stylePath, boolean cacheIcon) {
    LayersModuleJNI.Layers_setLayersStyle__SWIG_1(swigCPtr, this, dataSourceId, styleName, LayerConfigVector.getCPtr(config), config, stylePath, cacheIcon);
  }

  public void setLayersStyle(String dataSourceId, String styleName, String stylePath, boolean cacheIcon) {
    LayersModuleJNI.Layers_setLayersStyle__SWIG_0(swigCPtr, this, dataSourceId, styleName, stylePath, cacheIcon);
  }

  public void setResourceRootPath(String key, String rootPath) {
    // The two-argument form ties the root path to a key; the one-argument form below passes only
    // the path.
    LayersModuleJNI.Layers_setResourceRootPath__SWIG_0(swigCPtr, this, key, rootPath);
  }

  public void setResourceRootPath(String rootPath) {
    LayersModuleJNI.Layers_setResourceRootPath__SWIG_1(swigCPtr, this, rootPath);
  }

  public boolean equals(Object obj) {
    boolean equal = false;
    // null and any object that is not a Layers fail the instanceof test, so equals returns false
    // for them.
    if (obj instanceof Layers)
      equal = ((Layers)obj).swigCPtr == this.swigCPtr;
    return equal;
  }

  public int hashCode() {
    // Casting keeps only the low 32 bits of the pointer; equal pointers still give equal hashes,
    // which keeps hashCode consistent with equals.
    return (int)swigCPtr;
  }

}

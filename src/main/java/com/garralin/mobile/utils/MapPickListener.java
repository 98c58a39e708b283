/*
 * Lets Java code receive map pick events from native code. The no-argument constructor creates an
 * owned native listener and connects it back to this Java object, so native calls to onMapPicked
 * can reach Java overrides. swigCreatePolymorphicInstance turns a native pointer back into a
 * wrapper and prefers the connected Java object. The ownership flag decides whether delete frees
 * the native side, and the two swig ownership methods change it on both sides.
 */
package com.garralin.mobile.utils;

import com.garralin.mobile.core.MapPos;

public class MapPickListener {
  protected boolean swigCMemOwn;
  
  private long swigCPtr;

  public MapPickListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public MapPickListener() {
    this(MapPickListenerModuleJNI.new_MapPickListener(), true);
    // This runs after this() has stored the new pointer, so the connection is made on the freshly
    // created native listener.
    MapPickListenerModuleJNI.MapPickListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public static long getCPtr(MapPickListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static MapPickListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) 
      return null;

    // The pointer-only call passes a null wrapper; a non-null result is the Java object already
    // tied to this listener, which keeps a subclass instance intact.
    MapPickListener ret = (MapPickListener)MapPickListenerModuleJNI.MapPickListener_swigGetDirectorObject(cPtr, null);
    if (ret != null) 
        return ret;

    // For example, a class name of MapPickListener resolves to
    // com.garralin.mobile.utils.MapPickListener. A missing class, a missing constructor or a
    // failed cast is logged and yields null.
    String className = MapPickListenerModuleJNI.MapPickListener_swigGetClassName(cPtr, null);
    try {
      Class retClass = Class.forName("com.garralin.mobile.utils." + className);
      java.lang.reflect.Constructor constructor = retClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      return (MapPickListener)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch(Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
      return null;
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapPickListenerModuleJNI.delete_MapPickListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void onMapPicked(MapPos mapPos) {
    // An exact MapPickListener calls the native method normally. A subclass calls the explicit
    // base variant, so super.onMapPicked is not routed back into the Java override.
    if (getClass() == MapPickListener.class) 
      MapPickListenerModuleJNI.MapPickListener_onMapPicked(swigCPtr, this, MapPos.getCPtr(mapPos), mapPos);
    else 
      MapPickListenerModuleJNI.MapPickListener_onMapPickedSwigExplicitMapPickListener(swigCPtr, this, MapPos.getCPtr(mapPos), mapPos);
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete only zeroes the pointer and does not free the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MapPickListenerModuleJNI.MapPickListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MapPickListenerModuleJNI.MapPickListener_change_ownership(this, swigCPtr, true);
  }

  public String swigGetClassName() {
    return MapPickListenerModuleJNI.MapPickListener_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MapPickListenerModuleJNI.MapPickListener_swigGetDirectorObject(swigCPtr, this);
  }

}

/*
 * Wraps a native point element, a VectorElement drawn with a PointStyle. It is constructed from a
 * MapPos, a PointGeometry, or WKT with or without a projection. Getters wrap native results in
 * owning Java objects, and setters hand the argument's pointer to the native point. The wrapper
 * keeps its own pointer next to the upcast pointer held by VectorElement, and delete releases the
 * point before deferring to the superclass.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.utils.Log;

public class Point extends VectorElement {
  private long swigCPtr;

  public Point(long cPtr, boolean cMemoryOwn) {
    // The upcast pointer goes to VectorElement so that inherited methods act on the same native
    // point, while swigCPtr keeps cPtr for the Point native calls.
    super(PointModuleJNI.Point_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public Point(MapPos pos, PointStyle style) {
    this(PointModuleJNI.new_Point__SWIG_3(MapPos.getCPtr(pos), pos, PointStyle.getCPtr(style), style), true);
  }

  public Point(PointGeometry geom, PointStyle style) {
    this(PointModuleJNI.new_Point__SWIG_2(PointGeometry.getCPtr(geom), geom, PointStyle.getCPtr(style), style), true);
  }

  public Point(String wkt, PointStyle style) {
    this(PointModuleJNI.new_Point__SWIG_1(wkt, PointStyle.getCPtr(style), style), true);
  }

  public Point(String wkt, PointStyle style, Projection projection) {
    this(PointModuleJNI.new_Point__SWIG_0(wkt, PointStyle.getCPtr(style), style, Projection.getCPtr(projection), projection), true);
  }

  public static long getCPtr(Point obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Point swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) 
      return null;

    // A point already tied to a Java object comes back as that object. Otherwise the native class
    // name is built reflectively, so Point resolves to com.garralin.mobile.vectorelements.Point;
    // any failure is logged and null is returned.
    Point ret = (Point)PointModuleJNI.Point_swigGetDirectorObject(cPtr, null);
    if (ret != null) 
        return ret;

    String className = PointModuleJNI.Point_swigGetClassName(cPtr, null);
    try {
      Class retClass = Class.forName("com.garralin.mobile.vectorelements." + className);
      java.lang.reflect.Constructor constructor = retClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      return (Point)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch(Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
      return null;
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // This is reached only when the wrapper owns the point, and the flag is cleared first, so
        // finalize after an explicit delete does not free the point again.
        PointModuleJNI.delete_Point(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public PointGeometry getGeometry() {
    long cPtr = PointModuleJNI.Point_getGeometry(swigCPtr, this);
    return (cPtr == 0) ? null : PointGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MapPos getPos() {
    // Unlike getGeometry and getStyle, there is no zero check; the position always comes back as a
    // new owning MapPos.
    return new MapPos(PointModuleJNI.Point_getPos(swigCPtr, this), true);
  }

  public PointStyle getStyle() {
    long cPtr = PointModuleJNI.Point_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometry(PointGeometry geom) {
    PointModuleJNI.Point_setGeometry(swigCPtr, this, PointGeometry.getCPtr(geom), geom);
  }

  public void setPos(MapPos pos) {
    PointModuleJNI.Point_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public void setStyle(PointStyle style) {
    PointModuleJNI.Point_setStyle(swigCPtr, this, PointStyle.getCPtr(style), style);
  }

  public String swigGetClassName() {
    return PointModuleJNI.Point_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PointModuleJNI.Point_swigGetDirectorObject(swigCPtr, this);
  }

}

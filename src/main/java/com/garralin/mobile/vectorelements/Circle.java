/*
 * Wraps a native circle, built from a center, a radius, a projection and a polygon style, and
 * exposes it as a Polygon. The long constructor hands the upcast pointer to the superclass and
 * keeps cPtr for Circle's own native calls. delete releases the circle first and then passes on to
 * the superclass.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.utils.Log;

public class Circle extends Polygon {
  private long swigCPtr;

  public Circle(long cPtr, boolean cMemoryOwn) {
    super(CircleModuleJNI.Circle_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public Circle(MapPos center, double radius, Projection projection, PolygonStyle style) {
    this(CircleModuleJNI.new_Circle(MapPos.getCPtr(center), center, radius, Projection.getCPtr(projection), projection, PolygonStyle.getCPtr(style), style), true);
  }

  public static long getCPtr(Circle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the Java object tied to the native pointer if there is one. Otherwise it builds the
   * class the native side names, in this package, through that class's (long, boolean)
   * constructor; any failure is logged and gives null.
   */
  public static Circle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) 
      return null;

    Circle ret = (Circle)CircleModuleJNI.Circle_swigGetDirectorObject(cPtr, null);
    if (ret != null) 
        return ret;

    String className = CircleModuleJNI.Circle_swigGetClassName(cPtr, null);
    try {
      Class retClass = Class.forName("com.garralin.mobile.vectorelements." + className);
      java.lang.reflect.Constructor constructor = retClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      return (Circle)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch(Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
      return null;
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // swigCMemOwn is the inherited flag. Clearing it before super.delete() runs means a
        // superclass delete that checks the same flag finds it already false.
        swigCMemOwn = false;
        CircleModuleJNI.delete_Circle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String swigGetClassName() {
    return CircleModuleJNI.Circle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CircleModuleJNI.Circle_swigGetDirectorObject(swigCPtr, this);
  }

}

/*
 * Wraps a native line element, a VectorElement drawn with a LineStyle. Constructors build it from
 * a position vector, a LineGeometry, or WKT text with or without a projection. Getters return new
 * owning wrappers around native results, and setters pass the argument's pointer to the native
 * line. The class keeps its own pointer apart from the upcast pointer given to the superclass.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.utils.Log;

public class Line extends VectorElement {
  private long swigCPtr;

  public Line(long cPtr, boolean cMemoryOwn) {
    super(LineModuleJNI.Line_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public Line(MapPosVector poses, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_3(MapPosVector.getCPtr(poses), poses, LineStyle.getCPtr(style), style), true);
  }

  public Line(LineGeometry geom, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_2(LineGeometry.getCPtr(geom), geom, LineStyle.getCPtr(style), style), true);
  }

  public Line(String wkt, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_1(wkt, LineStyle.getCPtr(style), style), true);
  }

  public Line(String wkt, LineStyle style, Projection projection) {
    this(LineModuleJNI.new_Line__SWIG_0(wkt, LineStyle.getCPtr(style), style, Projection.getCPtr(projection), projection), true);
  }

  public static long getCPtr(Line obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Line swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) 
      return null;

    // When the native line is tied to a Java object, that object is returned, so subclass
    // overrides survive the round trip. Otherwise the native class name decides the type; for
    // example, Line resolves to com.garralin.mobile.vectorelements.Line.
    Line ret = (Line)LineModuleJNI.Line_swigGetDirectorObject(cPtr, null);
    if (ret != null) 
        return ret;

    String className = LineModuleJNI.Line_swigGetClassName(cPtr, null);
    try {
      Class retClass = Class.forName("com.garralin.mobile.vectorelements." + className);
      java.lang.reflect.Constructor constructor = retClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      return (Line)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch(Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
      return null;
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a later call from finalize cannot free
        // the line a second time.
        swigCMemOwn = false;
        LineModuleJNI.delete_Line(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public LineGeometry getGeometry() {
    long cPtr = LineModuleJNI.Line_getGeometry(swigCPtr, this);
    // A zero pointer gives null. Otherwise the geometry is wrapped with ownership, so the new
    // wrapper is responsible for the native handle it received.
    return (cPtr == 0) ? null : LineGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MapPosVector getPoses() {
    // There is no zero check here: the result is always wrapped in a new MapPosVector that owns
    // it.
    return new MapPosVector(LineModuleJNI.Line_getPoses(swigCPtr, this), true);
  }

  public LineStyle getStyle() {
    long cPtr = LineModuleJNI.Line_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometry(LineGeometry geom) {
    // getCPtr turns a null argument into pointer 0.
    LineModuleJNI.Line_setGeometry(swigCPtr, this, LineGeometry.getCPtr(geom), geom);
  }

  public void setPoses(MapPosVector poses) {
    LineModuleJNI.Line_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }

  public void setStyle(LineStyle style) {
    LineModuleJNI.Line_setStyle(swigCPtr, this, LineStyle.getCPtr(style), style);
  }

  public String swigGetClassName() {
    return LineModuleJNI.Line_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LineModuleJNI.Line_swigGetDirectorObject(swigCPtr, this);
  }

}

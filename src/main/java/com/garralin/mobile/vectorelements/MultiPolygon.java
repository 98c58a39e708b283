/*
 * Wraps a native multi-polygon, a GeometryCollection built with one PolygonStyle. It can be built
 * from nested position vectors, from PolygonData items, from a MultiGeometry, or from WKT with or
 * without a projection. The helper methods use the native object to build a
 * GeometryCollectionStyle or a MultiGeometry from the same kinds of input, and getPolygonDatas
 * returns its parts. Each native result becomes an owning Java wrapper, and delete frees the
 * native object before deferring to GeometryCollection.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.PolygonDataVector;
import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.GeometryCollectionStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.utils.Log;

/**
 * This class keeps its own pointer copy, apart from the one in GeometryCollection and set from the
 * same cPtr.
 */
public class MultiPolygon extends GeometryCollection {
  private long swigCPtr;

  public MultiPolygon(long cPtr, boolean cMemoryOwn) {
    // super receives the upcast pointer for GeometryCollection's calls, while swigCPtr keeps cPtr
    // for the MultiPolygon native calls below.
    super(MultiPolygonModuleJNI.MultiPolygon_SWIGSmartPtrUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public MultiPolygon(MapPosVectorVector poses, PolygonStyle style) {
    // Each public constructor creates a new native object and passes true, so this wrapper owns it
    // and delete will free it.
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_3(MapPosVectorVector.getCPtr(poses), poses, PolygonStyle.getCPtr(style), style), true);
  }

  public MultiPolygon(PolygonDataVector polygonDatas, PolygonStyle style) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_4(PolygonDataVector.getCPtr(polygonDatas), polygonDatas, PolygonStyle.getCPtr(style), style), true);
  }

  public MultiPolygon(MultiGeometry geom, PolygonStyle style) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_2(MultiGeometry.getCPtr(geom), geom, PolygonStyle.getCPtr(style), style), true);
  }

  public MultiPolygon(String wkt, PolygonStyle style) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_1(wkt, PolygonStyle.getCPtr(style), style), true);
  }

  public MultiPolygon(String wkt, PolygonStyle style, Projection projection) {
    this(MultiPolygonModuleJNI.new_MultiPolygon__SWIG_0(wkt, PolygonStyle.getCPtr(style), style, Projection.getCPtr(projection), projection), true);
  }

  public static long getCPtr(MultiPolygon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Turns native pointers returned elsewhere into wrappers. A pointer of 0 gives null, and an
   * attached Java object is returned as is. Otherwise the native class name is resolved in this
   * package, so MultiPolygon resolves to com.garralin.mobile.vectorelements.MultiPolygon. Any
   * reflection or cast failure is logged and returns null.
   */
  public static MultiPolygon swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) 
      return null;

    MultiPolygon ret = (MultiPolygon)MultiPolygonModuleJNI.MultiPolygon_swigGetDirectorObject(cPtr, null);
    if (ret != null) 
        return ret;

    String className = MultiPolygonModuleJNI.MultiPolygon_swigGetClassName(cPtr, null);
    try {
      Class retClass = Class.forName("com.garralin.mobile.vectorelements." + className);
      java.lang.reflect.Constructor constructor = retClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      return (MultiPolygon)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch(Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
      return null;
    }
  }

  public GeometryCollectionStyle createGCStyle(PolygonStyle style) {
    // A zero result gives null; otherwise the style is wrapped with ownership.
    long cPtr = MultiPolygonModuleJNI.MultiPolygon_createGCStyle(swigCPtr, this, PolygonStyle.getCPtr(style), style);
    return (cPtr == 0) ? null : GeometryCollectionStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MultiGeometry createMultiGeometry(MapPosVectorVector poses) {
    // The two overloads differ only in their input: nested position vectors here, PolygonData
    // items below. Both wrap a non-zero result as an owning MultiGeometry.
    long cPtr = MultiPolygonModuleJNI.MultiPolygon_createMultiGeometry__SWIG_0(swigCPtr, this, MapPosVectorVector.getCPtr(poses), poses);
    return (cPtr == 0) ? null : MultiGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MultiGeometry createMultiGeometry(PolygonDataVector polygonDatas) {
    long cPtr = MultiPolygonModuleJNI.MultiPolygon_createMultiGeometry__SWIG_1(swigCPtr, this, PolygonDataVector.getCPtr(polygonDatas), polygonDatas);
    return (cPtr == 0) ? null : MultiGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the flag first makes repeated calls, such as finalize after an explicit delete,
        // skip the native free.
        swigCMemOwn = false;
        MultiPolygonModuleJNI.delete_MultiPolygon(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public PolygonDataVector getPolygonDatas() {
    // The result is always wrapped as a new owning vector, with no zero check.
    return new PolygonDataVector(MultiPolygonModuleJNI.MultiPolygon_getPolygonDatas(swigCPtr, this), true);
  }

  public String swigGetClassName() {
    return MultiPolygonModuleJNI.MultiPolygon_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MultiPolygonModuleJNI.MultiPolygon_swigGetDirectorObject(swigCPtr, this);
  }

}

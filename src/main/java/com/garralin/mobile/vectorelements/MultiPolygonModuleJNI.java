/*
 * Declares the native entry points behind MultiPolygon. Constructors return a new native pointer
 * as a long. Instance methods take the object's pointer together with its Java wrapper and return
 * pointers, which callers wrap, or treat as null when they are zero.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.PolygonDataVector;
import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;

public class MultiPolygonModuleJNI {
  /**
   * In the wrappers, this is called only from delete and only when the wrapper owns the
   * object.
   */
  public final static native void delete_MultiPolygon(long jarg1);
  /**
   * These five constructor entry points match MultiPolygon's five public constructors; each object
   * argument is passed both as its pointer and as the wrapper itself.
   */
  public final static native long new_MultiPolygon__SWIG_0(String jarg1, long jarg2, PolygonStyle jarg2_, long jarg3, Projection jarg3_);
  public final static native long new_MultiPolygon__SWIG_1(String jarg1, long jarg2, PolygonStyle jarg2_);
  public final static native long new_MultiPolygon__SWIG_2(long jarg1, MultiGeometry jarg1_, long jarg2, PolygonStyle jarg2_);
  public final static native long new_MultiPolygon__SWIG_3(long jarg1, MapPosVectorVector jarg1_, long jarg2, PolygonStyle jarg2_);
  public final static native long new_MultiPolygon__SWIG_4(long jarg1, PolygonDataVector jarg1_, long jarg2, PolygonStyle jarg2_);
  /**
   * Converts a MultiPolygon pointer into the pointer that the GeometryCollection superclass
   * constructor receives.
   */
  public final static native long MultiPolygon_SWIGSmartPtrUpcast(long cPtr);
  public final static native long MultiPolygon_createGCStyle(long jarg1, MultiPolygon jarg1_, long jarg2, PolygonStyle jarg2_);
  public final static native long MultiPolygon_createMultiGeometry__SWIG_0(long jarg1, MultiPolygon jarg1_, long jarg2, MapPosVectorVector jarg2_);
  public final static native long MultiPolygon_createMultiGeometry__SWIG_1(long jarg1, MultiPolygon jarg1_, long jarg2, PolygonDataVector jarg2_);
  public final static native long MultiPolygon_getPolygonDatas(long jarg1, MultiPolygon jarg1_);
  /**
   * The polymorphic factory calls this with a null wrapper, because at that point it has only a
   * pointer.
   */
  public final static native String MultiPolygon_swigGetClassName(long jarg1, MultiPolygon jarg1_);
  public final static native Object MultiPolygon_swigGetDirectorObject(long jarg1, MultiPolygon jarg1_);
}

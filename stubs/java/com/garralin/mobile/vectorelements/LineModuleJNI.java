// Stand-in for the map SDK's native Line bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.NativeHeap;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;

public class LineModuleJNI {
  public static long new_Line__SWIG_0(String wkt, long stylePtr, LineStyle style, long projectionPtr, Projection projection) {
    throw ElementData.noWkt();
  }

  public static long new_Line__SWIG_1(String wkt, long stylePtr, LineStyle style) {
    throw ElementData.noWkt();
  }

  public static long new_Line__SWIG_2(long geomPtr, LineGeometry geom, long stylePtr, LineStyle style) {
    return ElementData.create("Line", geom.poses(), style);
  }

  public static long new_Line__SWIG_3(long posesPtr, MapPosVector poses, long stylePtr, LineStyle style) {
    return ElementData.create("Line", poses.toList(), style);
  }

  /** The base class's handle: one handle serves an element and its base here. */
  public static long Line_SWIGSmartPtrUpcast(long cPtr) {
    return cPtr;
  }

  public static void delete_Line(long ptr) {
    NativeHeap.free(ptr);
  }

  public static long Line_getGeometry(long ptr, Line self) {
    return NativeHeap.put(new LineGeometry(ElementData.of(ptr).poses));
  }

  public static long Line_getPoses(long ptr, Line self) {
    return ElementData.of(ptr).posesHandle();
  }

  public static long Line_getStyle(long ptr, Line self) {
    return ElementData.of(ptr).styleHandle();
  }

  public static void Line_setGeometry(long ptr, Line self, long geomPtr, LineGeometry geom) {
    ElementData.of(ptr).poses = geom.poses();
  }

  public static void Line_setPoses(long ptr, Line self, long posesPtr, MapPosVector poses) {
    ElementData.of(ptr).poses = poses.toList();
  }

  public static void Line_setStyle(long ptr, Line self, long stylePtr, LineStyle style) {
    ElementData.of(ptr).style = style;
  }

  public static String Line_swigGetClassName(long ptr, Line self) {
    return ElementData.of(ptr).className;
  }

  /** Not a director class: the Java object is rebuilt from the class name. */
  public static Object Line_swigGetDirectorObject(long ptr, Line self) {
    return null;
  }
}

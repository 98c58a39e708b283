// Stand-in for the map SDK's native Point bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.NativeHeap;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;

import java.util.Collections;

public class PointModuleJNI {
  public static long new_Point__SWIG_0(String wkt, long stylePtr, PointStyle style, long projectionPtr, Projection projection) {
    throw ElementData.noWkt();
  }

  public static long new_Point__SWIG_1(String wkt, long stylePtr, PointStyle style) {
    throw ElementData.noWkt();
  }

  public static long new_Point__SWIG_2(long geomPtr, PointGeometry geom, long stylePtr, PointStyle style) {
    return ElementData.create("Point", geom.poses(), style);
  }

  public static long new_Point__SWIG_3(long posPtr, MapPos pos, long stylePtr, PointStyle style) {
    return ElementData.create("Point", Collections.singletonList(pos), style);
  }

  /** The base class's handle: one handle serves an element and its base here. */
  public static long Point_SWIGSmartPtrUpcast(long cPtr) {
    return cPtr;
  }

  public static void delete_Point(long ptr) {
    NativeHeap.free(ptr);
  }

  private static MapPos pos(long ptr) {
    return ElementData.of(ptr).poses.get(0);
  }

  public static long Point_getGeometry(long ptr, Point self) {
    return NativeHeap.put(new PointGeometry(pos(ptr)));
  }

  public static long Point_getPos(long ptr, Point self) {
    return NativeHeap.put(pos(ptr));
  }

  public static long Point_getStyle(long ptr, Point self) {
    return ElementData.of(ptr).styleHandle();
  }

  public static void Point_setGeometry(long ptr, Point self, long geomPtr, PointGeometry geom) {
    ElementData.of(ptr).poses = geom.poses();
  }

  public static void Point_setPos(long ptr, Point self, long posPtr, MapPos pos) {
    ElementData.of(ptr).poses = Collections.singletonList(pos);
  }

  public static void Point_setStyle(long ptr, Point self, long stylePtr, PointStyle style) {
    ElementData.of(ptr).style = style;
  }

  public static String Point_swigGetClassName(long ptr, Point self) {
    return ElementData.of(ptr).className;
  }

  /** Not a director class: the Java object is rebuilt from the class name. */
  public static Object Point_swigGetDirectorObject(long ptr, Point self) {
    return null;
  }
}

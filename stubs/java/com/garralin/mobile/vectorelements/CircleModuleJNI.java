// Stand-in for the map SDK's native Circle bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.NativeHeap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;

import java.util.ArrayList;
import java.util.List;

/** No job reaches it: a circle is a polygon of 64 vertices around the centre. */
public class CircleModuleJNI {
  private static final double EARTH_RADIUS_M = 6378137;
  private static final int VERTICES = 64;

  /** The radius is in metres, on a sphere of the WGS84 equatorial radius. */
  public static long new_Circle(long centerPtr, MapPos center, double radius, long projectionPtr, Projection projection, long stylePtr, PolygonStyle style) {
    MapPos centerWgs84 = projection.toWgs84(center);
    double dLat = Math.toDegrees(radius / EARTH_RADIUS_M);
    double dLon = dLat / Math.cos(Math.toRadians(centerWgs84.getY()));
    List<MapPos> ring = new ArrayList<>();
    for (int i = 0; i < VERTICES; i++) {
      double angle = 2 * Math.PI * i / VERTICES;
      ring.add(projection.fromWgs84(new MapPos(centerWgs84.getX() + dLon * Math.sin(angle), centerWgs84.getY() + dLat * Math.cos(angle))));
    }
    return ElementData.create("Circle", ring, style);
  }

  /** The base class's handle: one handle serves an element and its base here. */
  public static long Circle_SWIGSmartPtrUpcast(long cPtr) {
    return cPtr;
  }

  public static void delete_Circle(long ptr) {
    NativeHeap.free(ptr);
  }

  public static String Circle_swigGetClassName(long ptr, Circle self) {
    return ElementData.of(ptr).className;
  }

  public static Object Circle_swigGetDirectorObject(long ptr, Circle self) {
    return null;
  }
}

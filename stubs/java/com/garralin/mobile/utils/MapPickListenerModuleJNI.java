// Stand-in for the map SDK's native MapPickListener bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.utils;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.NativeHeap;

import java.lang.ref.WeakReference;

/**
 * No job reaches it: the pointer holds a weak reference to the Java listener that director_connect
 * binds to it, so the listener can still be finalized (which deletes the pointer).
 */
public class MapPickListenerModuleJNI {
  private static final class Director {
    volatile WeakReference<MapPickListener> listener = new WeakReference<>(null);
  }

  private static WeakReference<MapPickListener> director(long ptr) {
    return NativeHeap.<Director>get(ptr).listener;
  }

  public static long new_MapPickListener() {
    return NativeHeap.put(new Director());
  }

  public static void MapPickListener_director_connect(MapPickListener self, long ptr, boolean memoryOwn, boolean weakGlobal) {
    NativeHeap.<Director>get(ptr).listener = new WeakReference<>(self);
  }

  public static void MapPickListener_change_ownership(MapPickListener self, long ptr, boolean takeOrRelease) {
  }

  /** The base listener does nothing with a picked position. */
  public static void MapPickListener_onMapPicked(long ptr, MapPickListener self, long mapPosPtr, MapPos mapPos) {
  }

  public static void MapPickListener_onMapPickedSwigExplicitMapPickListener(long ptr, MapPickListener self, long mapPosPtr, MapPos mapPos) {
  }

  public static String MapPickListener_swigGetClassName(long ptr, MapPickListener self) {
    MapPickListener listener = director(ptr).get();
    return listener == null ? "MapPickListener" : listener.getClass().getSimpleName();
  }

  public static Object MapPickListener_swigGetDirectorObject(long ptr, MapPickListener self) {
    return director(ptr).get();
  }

  public static void delete_MapPickListener(long ptr) {
    NativeHeap.free(ptr);
  }
}

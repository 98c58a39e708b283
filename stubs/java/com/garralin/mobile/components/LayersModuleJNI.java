// Stand-in for the map SDK's native Layers bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.components;

import com.garralin.mobile.core.NativeHeap;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerVector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The pointer is a MapView's layer list; layers go in and come out as the same Java objects. */
public class LayersModuleJNI {
  private static final class Peer {
    final List<Layer> layers = new CopyOnWriteArrayList<>();
    volatile float height;
  }

  private static List<Layer> layers(long ptr) {
    return NativeHeap.<Peer>get(ptr).layers;
  }

  /** Used by the stand-in MapView: one layer list per map view. */
  public static long new_Layers() {
    return NativeHeap.put(new Peer());
  }

  public static void delete_Layers(long ptr) {
    NativeHeap.free(ptr);
  }

  public static int Layers_count(long ptr, Layers self) {
    return layers(ptr).size();
  }

  public static long Layers_get(long ptr, Layers self, int index) {
    return NativeHeap.put(layers(ptr).get(index));
  }

  public static long Layers_getAll(long ptr, Layers self) {
    return NativeHeap.put(new ArrayList<>(layers(ptr)));
  }

  public static void Layers_add(long ptr, Layers self, long layerPtr, Layer layer) {
    layers(ptr).add(layer);
  }

  public static void Layers_addAll(long ptr, Layers self, long vectorPtr, LayerVector layerVector) {
    layers(ptr).addAll(layerVector.toList());
  }

  public static boolean Layers_remove(long ptr, Layers self, long layerPtr, Layer layer) {
    return layers(ptr).remove(layer);
  }

  public static boolean Layers_removeAll(long ptr, Layers self, long vectorPtr, LayerVector layerVector) {
    return layers(ptr).removeAll(layerVector.toList());
  }

  public static void Layers_clear(long ptr, Layers self) {
    layers(ptr).clear();
  }

  public static void Layers_set(long ptr, Layers self, int index, long layerPtr, Layer layer) {
    layers(ptr).set(index, layer);
  }

  public static void Layers_insert(long ptr, Layers self, int index, long layerPtr, Layer layer) {
    layers(ptr).add(index, layer);
  }

  public static void Layers_swapLayerOrder(long ptr, Layers self, long layer1Ptr, Layer layer1, long layer2Ptr, Layer layer2) {
    List<Layer> layers = layers(ptr);
    synchronized (layers) {
      int index1 = layers.indexOf(layer1);
      int index2 = layers.indexOf(layer2);
      if (index1 >= 0 && index2 >= 0) {
        layers.set(index1, layer2);
        layers.set(index2, layer1);
      }
    }
  }

  public static void Layers_setAll(long ptr, Layers self, long vectorPtr, LayerVector layerVector) {
    List<Layer> layers = layers(ptr);
    synchronized (layers) {
      layers.clear();
      layers.addAll(layerVector.toList());
    }
  }

  public static float Layers_getHeight(long ptr, Layers self) {
    return NativeHeap.<Peer>get(ptr).height;
  }

  public static void Layers_setHeight(long ptr, Layers self, float height) {
    NativeHeap.<Peer>get(ptr).height = height;
  }

  /** Styles and resources are for the renderer, which is not there: they are not loaded. */
  public static void Layers_setLayersStyle__SWIG_0(long ptr, Layers self, String dataSourceId, String styleName, String stylePath, boolean cacheIcon) {
  }

  public static void Layers_setLayersStyle__SWIG_1(long ptr, Layers self, String dataSourceId, String styleName, long configPtr, LayerConfigVector config, String stylePath, boolean cacheIcon) {
  }

  public static void Layers_setResourceRootPath__SWIG_0(long ptr, Layers self, String key, String rootPath) {
  }

  public static void Layers_setResourceRootPath__SWIG_1(long ptr, Layers self, String rootPath) {
  }
}

// Stand-in for the map SDK's native LayerConfig bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.components;

import com.garralin.mobile.core.NativeHeap;

import java.util.ArrayList;
import java.util.List;

/** No job reaches it: a LayerConfig is a record of three fields, a vector holds copies of them. */
public class LayerConfigModuleJNI {
  private static final class Config {
    volatile String dataSourceLayerId;
    volatile float change3dLevel;
    volatile String heightFieldName;

    Config(String dataSourceLayerId, float change3dLevel, String heightFieldName) {
      this.dataSourceLayerId = dataSourceLayerId;
      this.change3dLevel = change3dLevel;
      this.heightFieldName = heightFieldName;
    }

    Config copy() {
      return new Config(dataSourceLayerId, change3dLevel, heightFieldName);
    }
  }

  private static Config config(long ptr) {
    return NativeHeap.get(ptr);
  }

  private static List<Config> configs(long ptr) {
    return NativeHeap.get(ptr);
  }

  public static long new_LayerConfig__SWIG_0() {
    return NativeHeap.put(new Config("", 0, ""));
  }

  public static long new_LayerConfig__SWIG_1(String dataSourceLayerId, float change3dLevel, String heightFieldName) {
    return NativeHeap.put(new Config(dataSourceLayerId, change3dLevel, heightFieldName));
  }

  public static void delete_LayerConfig(long ptr) {
    NativeHeap.free(ptr);
  }

  public static String LayerConfig__dataSourceLayerId_get(long ptr, LayerConfig self) {
    return config(ptr).dataSourceLayerId;
  }

  public static void LayerConfig__dataSourceLayerId_set(long ptr, LayerConfig self, String value) {
    config(ptr).dataSourceLayerId = value;
  }

  public static float LayerConfig__change3dLevel_get(long ptr, LayerConfig self) {
    return config(ptr).change3dLevel;
  }

  public static void LayerConfig__change3dLevel_set(long ptr, LayerConfig self, float value) {
    config(ptr).change3dLevel = value;
  }

  public static String LayerConfig__heightFieldName_get(long ptr, LayerConfig self) {
    return config(ptr).heightFieldName;
  }

  public static void LayerConfig__heightFieldName_set(long ptr, LayerConfig self, String value) {
    config(ptr).heightFieldName = value;
  }

  public static long new_LayerConfigVector__SWIG_0() {
    return NativeHeap.put(new ArrayList<Config>());
  }

  public static long new_LayerConfigVector__SWIG_1(long capacity) {
    return NativeHeap.put(new ArrayList<Config>((int) capacity));
  }

  public static void delete_LayerConfigVector(long ptr) {
    NativeHeap.free(ptr);
  }

  public static boolean LayerConfigVector_isEmpty(long ptr, LayerConfigVector self) {
    return configs(ptr).isEmpty();
  }

  public static void LayerConfigVector_clear(long ptr, LayerConfigVector self) {
    configs(ptr).clear();
  }

  public static void LayerConfigVector_add(long ptr, LayerConfigVector self, long elementPtr, LayerConfig element) {
    configs(ptr).add(config(elementPtr).copy());
  }

  public static long LayerConfigVector_get(long ptr, LayerConfigVector self, int index) {
    return NativeHeap.put(configs(ptr).get(index).copy());
  }

  public static void LayerConfigVector_set(long ptr, LayerConfigVector self, int index, long elementPtr, LayerConfig element) {
    configs(ptr).set(index, config(elementPtr).copy());
  }

  public static long LayerConfigVector_size(long ptr, LayerConfigVector self) {
    return configs(ptr).size();
  }

  /** A Java list grows as needed, so its capacity is its size. */
  public static long LayerConfigVector_capacity(long ptr, LayerConfigVector self) {
    return configs(ptr).size();
  }

  /**
   * The body is empty, so this stub reserves nothing; std::vector::reserve behind a SWIG vector
   * raises the capacity to at least n.
   */
  public static void LayerConfigVector_reserve(long ptr, LayerConfigVector self, long n) {
  }
}

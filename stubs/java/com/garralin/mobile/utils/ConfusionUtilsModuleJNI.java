// Stand-in for the map SDK's native ConfusionUtils bridge, which serves BinaryData (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.utils;

import com.garralin.mobile.core.NativeHeap;

/** No job reaches it: a BinaryData is a byte array. */
public class ConfusionUtilsModuleJNI {
  public static long new_BinaryData__SWIG_0(int size) {
    return NativeHeap.put(new byte[size]);
  }

  public static long new_BinaryData__SWIG_1() {
    return NativeHeap.put(new byte[0]);
  }

  public static long new_BinaryData__SWIG_2(byte[] data) {
    return NativeHeap.put(data.clone());
  }

  public static byte[] BinaryData_getData(long ptr, BinaryData self) {
    return NativeHeap.<byte[]>get(ptr).clone();
  }

  public static long BinaryData_size(long ptr, BinaryData self) {
    return NativeHeap.<byte[]>get(ptr).length;
  }

  public static void delete_BinaryData(long ptr) {
    NativeHeap.free(ptr);
  }
}

// Stand-in for the map SDK's native CustomSymbol bridge (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.components;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.NativeHeap;

import java.util.List;

/** No job reaches it: a CustomSymbol is a record of its fields. */
public class CustomSymbolModuleJNI {
  private static final class Symbol {
    volatile int type;
    volatile List<MapPosVector> posArray;
    volatile String icon;
    volatile long textColor;
    volatile String text;
    volatile int id;
    volatile boolean visible;
  }

  private static Symbol symbol(long ptr) {
    return NativeHeap.get(ptr);
  }

  public static long new_CustomSymbol(int type, long posArrayPtr, MapPosVectorVector posArray, String icon, long textColor, String text, int id, boolean visible) {
    Symbol symbol = new Symbol();
    symbol.type = type;
    symbol.posArray = posArray.toList();
    symbol.icon = icon;
    symbol.textColor = textColor;
    symbol.text = text;
    symbol.id = id;
    symbol.visible = visible;
    return NativeHeap.put(symbol);
  }

  public static void delete_CustomSymbol(long ptr) {
    NativeHeap.free(ptr);
  }

  public static void CustomSymbol__visible_set(long ptr, CustomSymbol self, boolean value) {
    symbol(ptr).visible = value;
  }

  public static boolean CustomSymbol__visible_get(long ptr, CustomSymbol self) {
    return symbol(ptr).visible;
  }

  public static void CustomSymbol_text_set(long ptr, CustomSymbol self, String value) {
    symbol(ptr).text = value;
  }

  public static String CustomSymbol_text_get(long ptr, CustomSymbol self) {
    return symbol(ptr).text;
  }

  public static void CustomSymbol_textColor_set(long ptr, CustomSymbol self, long value) {
    symbol(ptr).textColor = value;
  }

  public static long CustomSymbol_textColor_get(long ptr, CustomSymbol self) {
    return symbol(ptr).textColor;
  }

  public static void CustomSymbol_type_set(long ptr, CustomSymbol self, int value) {
    symbol(ptr).type = value;
  }

  public static int CustomSymbol_type_get(long ptr, CustomSymbol self) {
    return symbol(ptr).type;
  }

  public static void CustomSymbol_id_set(long ptr, CustomSymbol self, int value) {
    symbol(ptr).id = value;
  }

  public static int CustomSymbol_id_get(long ptr, CustomSymbol self) {
    return symbol(ptr).id;
  }

  public static void CustomSymbol_icon_set(long ptr, CustomSymbol self, String value) {
    symbol(ptr).icon = value;
  }

  public static String CustomSymbol_icon_get(long ptr, CustomSymbol self) {
    return symbol(ptr).icon;
  }

  public static void CustomSymbol_posArray_set(long ptr, CustomSymbol self, long posArrayPtr, MapPosVectorVector posArray) {
    symbol(ptr).posArray = posArray.toList();
  }

  /** The wrapper does not own the result: it reads and writes the symbol's own list. */
  public static long CustomSymbol_posArray_get(long ptr, CustomSymbol self) {
    return NativeHeap.put(symbol(ptr).posArray);
  }
}

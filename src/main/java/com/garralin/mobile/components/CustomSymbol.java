/*
 * Java wrapper around a native custom symbol. Its type, positions, icon, text, text colour, id and
 * visibility are read and written through JNI calls, keyed by the stored native pointer. The
 * native object is freed only if this wrapper owns it, either by an explicit delete or when the
 * wrapper is finalized. After delete the pointer is 0, and any later accessor passes 0 to the
 * native side.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.core.MapPosVectorVector;

public class CustomSymbol {
  /**
   * Address of the native object; 0 means there is none or it has already been released.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper is responsible for freeing the native object.
   */
  protected transient boolean swigCMemOwn;

  public CustomSymbol(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CustomSymbol obj) {
    // A null wrapper maps to pointer 0, so native code receives no object.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a concurrent delete and finalize cannot both free the object. Clearing the
   * ownership flag before the native free, and zeroing the pointer afterwards, makes repeated
   * calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomSymbolModuleJNI.delete_CustomSymbol(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CustomSymbol(CustomSymbolType type, MapPosVectorVector posArray, String icon, long textColor, String text, int id, boolean _visible) {
    // The wrapper created here owns the new native symbol and frees it on delete or finalize.
    this(CustomSymbolModuleJNI.new_CustomSymbol(type.swigValue(), MapPosVectorVector.getCPtr(posArray), posArray, icon, textColor, text, id, _visible), true);
  }

  public void set_visible(boolean value) {
    CustomSymbolModuleJNI.CustomSymbol__visible_set(swigCPtr, this, value);
  }

  public boolean get_visible() {
    return CustomSymbolModuleJNI.CustomSymbol__visible_get(swigCPtr, this);
  }

  public void setText(String text) {
    CustomSymbolModuleJNI.CustomSymbol_text_set(swigCPtr, this, text);
  }

  public String getText() {
    return CustomSymbolModuleJNI.CustomSymbol_text_get(swigCPtr, this);
  }

  public void setTextColor(long textColor) {
    CustomSymbolModuleJNI.CustomSymbol_textColor_set(swigCPtr, this, textColor);
  }

  public long getTextColor() {
    return CustomSymbolModuleJNI.CustomSymbol_textColor_get(swigCPtr, this);
  }

  public void setType(CustomSymbolType newType) {
    // Enum values cross JNI as their swigValue integer and come back through swigToEnum in
    // getType.
    CustomSymbolModuleJNI.CustomSymbol_type_set(swigCPtr, this, newType.swigValue());
  }

  public CustomSymbolType getType() {
    return CustomSymbolType.swigToEnum(CustomSymbolModuleJNI.CustomSymbol_type_get(swigCPtr, this));
  }

  public void setId(int id) {
    CustomSymbolModuleJNI.CustomSymbol_id_set(swigCPtr, this, id);
  }

  public int getId() {
    return CustomSymbolModuleJNI.CustomSymbol_id_get(swigCPtr, this);
  }

  public void setIcon(String icon) {
    CustomSymbolModuleJNI.CustomSymbol_icon_set(swigCPtr, this, icon);
  }

  public String getIcon() {
    return CustomSymbolModuleJNI.CustomSymbol_icon_get(swigCPtr, this);
  }

  public void setPosArray(MapPosVectorVector posArray) {
    CustomSymbolModuleJNI.CustomSymbol_posArray_set(swigCPtr, this, MapPosVectorVector.getCPtr(posArray), posArray);
  }

  public MapPosVectorVector getPosArray() {
    long cPtr = CustomSymbolModuleJNI.CustomSymbol_posArray_get(swigCPtr, this);
    // The returned wrapper does not own the vector, so deleting or finalizing it never frees the
    // symbol's storage; a 0 pointer yields null.
    return (cPtr == 0) ? null : new MapPosVectorVector(cPtr, false);
  }

}

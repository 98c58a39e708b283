/*
 * Wraps a native byte buffer. The constructors create it empty, at a given size, or from a Java
 * array; getData and size read it back; and delete or finalization frees it once, and only when
 * this wrapper owns it.
 */
package com.garralin.mobile.utils;

public class BinaryData {
  protected boolean swigCMemOwn;
  
  private long swigCPtr;

  public BinaryData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public BinaryData(int data_size) {
    this(ConfusionUtilsModuleJNI.new_BinaryData__SWIG_0(data_size), true);
  }

  public BinaryData() {
    this(ConfusionUtilsModuleJNI.new_BinaryData__SWIG_1(), true);
  }

  public BinaryData(byte[] data) {
    this(ConfusionUtilsModuleJNI.new_BinaryData__SWIG_2(data), true);
  }

  public static long getCPtr(BinaryData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ConfusionUtilsModuleJNI.delete_BinaryData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Equality compares pointers, not contents: two wrappers over one native buffer are equal, while
   * two buffers holding the same bytes are not.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof BinaryData)
      equal = ((BinaryData)obj).swigCPtr == this.swigCPtr;
    return equal;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public byte[] getData() {
    return ConfusionUtilsModuleJNI.BinaryData_getData(swigCPtr, this);
  }

  /**
   * Casting the pointer keeps the hash in step with equals, since equal pointers give equal
   * hashes.
   */
  public int hashCode() {
    return (int)swigCPtr;
  }

  public long size() {
    return ConfusionUtilsModuleJNI.BinaryData_size(swigCPtr, this);
  }

}

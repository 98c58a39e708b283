// Stand-in for the map SDK's native object heap (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The handles that the SDK's SWIG wrappers hold as "native pointers": each is a fresh id mapped to
 * the Java peer that keeps the object's state. A bridge's {@code new_*} puts a peer, its
 * {@code delete_*} frees it. A value a bridge returns is put here and taken once by the wrapper
 * that receives the handle. Zero stands for null.
 */
public final class NativeHeap {
  private static final AtomicLong lastId = new AtomicLong();
  private static final Map<Long, Object> peers = new ConcurrentHashMap<>();

  private NativeHeap() {
  }

  public static long newId() {
    return lastId.incrementAndGet();
  }

  public static long put(Object peer) {
    if (peer == null) {
      return 0;
    }
    long id = newId();
    peers.put(id, peer);
    return id;
  }

  @SuppressWarnings("unchecked")
  public static <T> T get(long id) {
    return (T) peers.get(id);
  }

  @SuppressWarnings("unchecked")
  public static <T> T take(long id) {
    return (T) peers.remove(id);
  }

  public static void free(long id) {
    peers.remove(id);
  }
}

// Stand-in for the map SDK's in-memory vector data source (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.VectorElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps its elements in the order they were added; safe to change from any thread. */
public class LocalVectorDataSource {
  private final Projection projection;
  private final List<VectorElement> elements = new CopyOnWriteArrayList<>();

  public LocalVectorDataSource(Projection projection, LocalSpatialIndexType spatialIndexType) {
    this.projection = projection;
  }

  public void add(VectorElement element) {
    elements.add(element);
  }

  public boolean remove(VectorElement element) {
    return elements.remove(element);
  }

  public void clear() {
    elements.clear();
  }

  public List<VectorElement> getAll() {
    return new ArrayList<>(elements);
  }
}

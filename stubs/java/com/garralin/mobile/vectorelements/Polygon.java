// Stand-in for the map SDK's polygon element (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.PolygonStyle;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends VectorElement {
  public Polygon(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }

  public Polygon(MapPosVector poses, MapPosVectorVector holes, PolygonStyle style) {
    this(ElementData.create("Polygon", poses.toList(), style), true);
    List<List<MapPos>> ringCopies = new ArrayList<>();
    for (MapPosVector hole : holes.toList()) {
      ringCopies.add(hole.toList());
    }
    data.holes = ringCopies;
  }

  public void setStyle(PolygonStyle style) {
    data.style = style;
  }

  public PolygonStyle getStyle() {
    return (PolygonStyle) data.style;
  }

  public PolygonGeometry getGeometry() {
    return new PolygonGeometry(data.poses);
  }

  public MapPosVector getPoses() {
    return new MapPosVector(data.posesHandle(), true);
  }
}

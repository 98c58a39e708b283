// Stand-in for the map SDK's text label element (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.TextStyle;

import java.util.Collections;

public class Text extends VectorElement {
  private volatile String text;

  public Text(MapPos pos, TextStyle style, String text) {
    super(ElementData.create("Text", Collections.singletonList(pos), style), true);
    this.text = text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}

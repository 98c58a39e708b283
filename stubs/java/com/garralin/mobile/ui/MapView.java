// Stand-in for the map SDK's map view (native renderer not rebuilt): plain Java, draws no map.
package com.garralin.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garralin.mobile.components.Layers;
import com.garralin.mobile.components.LayersModuleJNI;
import com.garralin.mobile.components.Options;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;

/**
 * A plain View that keeps the options, one list of layers, the focus position and the zoom. Moves
 * take effect at once (no animation). Screen and map positions are related as by a renderer that
 * shows the projection's whole width in 256 dp at zoom 0, with the focus at the view's centre.
 */
public class MapView extends View {
  private final Options options = new Options();
  private final long layersPtr = LayersModuleJNI.new_Layers();
  private volatile MapPos focusPos = new MapPos(0, 0);
  private volatile float zoom;

  public MapView(Context context) {
    super(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** The SDK's own licence call: the stand-in checks nothing. */
  public static boolean registerLicense(String licenseKey, Context context) {
    return true;
  }

  public Options getOptions() {
    return options;
  }

  /** A new wrapper each call, over the same layer list, which the wrapper does not own. */
  public Layers getLayers() {
    return new Layers(layersPtr, false);
  }

  public void setZoom(float zoom, float durationSeconds) {
    this.zoom = zoom;
  }

  public float getZoom() {
    return zoom;
  }

  public void setFocusPos(MapPos focusPos, float durationSeconds) {
    this.focusPos = focusPos;
  }

  public MapPos getFocusPos() {
    return focusPos;
  }

  public MapPos screenToMap(ScreenPos screenPos) {
    double unitsPerPixel = unitsPerPixel(zoom);
    return new MapPos(focusPos.getX() + (screenPos.getX() - getWidth() / 2.0) * unitsPerPixel,
        focusPos.getY() - (screenPos.getY() - getHeight() / 2.0) * unitsPerPixel);
  }

  /** Zooms so that the bounds fill the screen bounds, and centres them there. */
  public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
    ScreenPos min = screenBounds.getMin();
    ScreenPos max = screenBounds.getMax();
    double fit = Math.min(Math.abs(max.getX() - min.getX()) / Math.abs(mapBounds.getMax().getX() - mapBounds.getMin().getX()),
        Math.abs(max.getY() - min.getY()) / Math.abs(mapBounds.getMax().getY() - mapBounds.getMin().getY()));
    if (!Double.isInfinite(fit) && !Double.isNaN(fit) && fit > 0) {
      double fitZoom = Math.log(fit * unitsPerPixel(0)) / Math.log(2);
      zoom = (float) (integerZoom ? Math.floor(fitZoom) : fitZoom);
    }
    double unitsPerPixel = unitsPerPixel(zoom);
    MapPos center = mapBounds.getCenter();
    focusPos = new MapPos(center.getX() - ((min.getX() + max.getX()) / 2.0 - getWidth() / 2.0) * unitsPerPixel,
        center.getY() + ((min.getY() + max.getY()) / 2.0 - getHeight() / 2.0) * unitsPerPixel);
  }

  private double unitsPerPixel(float zoom) {
    MapBounds world = options.getBaseProjection().getBounds();
    double tilePixels = 256 * getResources().getDisplayMetrics().density;
    return (world.getMax().getX() - world.getMin().getX()) / (tilePixels * Math.pow(2, zoom));
  }
}

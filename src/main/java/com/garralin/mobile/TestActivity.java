/*
 * Shows an Android map with two imagery tile layers and two vector layers, and draws a dashed
 * line. The first button press starts a worker thread that, every half second, replaces a small
 * square polygon with a copy shifted east or west. Every press also moves the single MapView
 * between the main and small layouts. A volatile flag shared with the worker decides whether the
 * map follows the polygon. onCreate must build the data sources and layers before the button can
 * start the thread.
 */
package com.garralin.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garralin.mobile.core.FloatVector;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineEndType;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {
	public static final String KEY_TIANDITU = "YOUR_TIANDITU_KEY";
	 public static final String Url_Satellite_Wgs84 = String.format(
	 		"https://t6.tianditu.gov.cn/DataServer?T=img_c&x={x}&y={y}&l={z}&tk=%s", KEY_TIANDITU)
	 		;
	 public static final String Url_Satellite_Label_Wgs84 = String
	 		.format("https://t6.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=%s", KEY_TIANDITU)
	 		;
	
	Button btSwitch = null;
	/**
	 * True until the first click, so the animation thread is started at most once per activity
	 * instance.
	 */
	boolean first=true;
	MapView mapView = null;
	/**
	 * Worker-thread iteration counter; it also sets the polygon's horizontal offset and decides
	 * when the loop stops.
	 */
	int _tick=0;
	/**
	 * Volatile because the click handler toggles it on the UI thread while the worker thread reads
	 * it on every iteration.
	 */
	volatile boolean m_isMainMap=true;
	/**
	 * The polygon currently held in _localVectorDataSource, kept so the next iteration can remove
	 * it before adding its replacement.
	 */
	Polygon m_polygon=null;	
	
	RelativeLayout m_rlSmall=null;
	RelativeLayout m_rlMain=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		// 初始化mapview
		mapView = new MapView(this);
		// The base projection is set first because every data source and every fromWgs84 call
		// below reads it from the options.
		mapView.getOptions().setBaseProjection(new EPSG4326());
		
		// 影像底图及注记
		mSatelliteDataSource = new HTTPTileDataSource(1, 18, Url_Satellite_Wgs84,
				 mapView.getOptions().getBaseProjection());
		mSatelliteLabelDataSource = new HTTPTileDataSource(1, 18,
				 Url_Satellite_Label_Wgs84,
				 mapView.getOptions().getBaseProjection());
		mSatelliteLayer = new RasterTileLayer(mSatelliteDataSource);
		mSatelliteLabelLayer = new RasterTileLayer(mSatelliteLabelDataSource);
		// 添加到图层中
		mapView.getLayers().add(mSatelliteLayer);
		mapView.getLayers().add(mSatelliteLabelLayer);
		
		// 地图中心点对应的投影点
		MapPos focusPos = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2, 30.2));
		
		// Each vector layer has its own local data source; the line and the moving polygon go into
		// this first one, and the second gets no elements in this class.
		_localVectorDataSource = new LocalVectorDataSource(mapView.getOptions().getBaseProjection(),
				LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vectorLayer = new VectorLayer(_localVectorDataSource);
		mapView.getLayers().add(m_vectorLayer);
		
		_localVectorDataSource1 = new LocalVectorDataSource(mapView.getOptions().getBaseProjection(),
				LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_vectorLayer1 = new VectorLayer(_localVectorDataSource1);
		mapView.getLayers().add(m_vectorLayer1);
		
		//test polygon points
		MapPos pos1 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2, 30.225));
		MapPos pos2 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21, 30.225));
		MapPos pos3 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21, 30.21));
		MapPos pos4 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2, 30.21));
		
		List<MapPos> polygonSource = new ArrayList<MapPos>(); 
		polygonSource.add(pos1);
		polygonSource.add(pos2);
		polygonSource.add(pos3);
		polygonSource.add(pos4);
		
		//test draw line
		MapPos pos5 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2, 30.22));
		MapPos pos6 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.24, 30.22));
		addLine(_localVectorDataSource,pos5,pos6);
		m_rlMain=findViewById(R.id.activity_test_rl_main);
		m_rlSmall=findViewById(R.id.activity_test_rl_small);
		
		// 添加mapview到relativelayout中
		m_rlMain.addView(mapView);
		
		// 设置地图级别
		mapView.setZoom(14f, 0);
		// 设置地图中心点
		mapView.setFocusPos(focusPos, 0);
		
		btSwitch=findViewById(R.id.activity_test_bt_switch);
		btSwitch.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
				if(first){
					first=false;
					Thread polygonThread= new Thread() {
	            		
	                    public void run() {
	                    	
	                        super.run();
	                        do 
	                        {
	                            try {
	                                // Pauses 500 ms between moves; an interrupt is swallowed and
	                                // the loop carries on.
	                                sleep(500);
	                            } catch (Exception e) {

	                            }
	                            _tick++;
	                            // index cycles through -20..19: tick 1 gives -19, tick 20 gives 0,
	                            // and tick 40 gives -20 again.
	                            int index=_tick%40-20;
	                            
	                           // The check runs after the increment, so ticks 1 to 300 each draw
	                           // one polygon and tick 301 ends the thread. The thread also stops
	                           // early once the activity is destroyed.
	                           if(_tick>300||isDestroyed())break;
	                            // With dx 0.003, the 0.01 by 0.01 degree square's west edge moves
	                            // from 120.14 (index -20) to 120.257 (index 19); for example,
	                            // index 5 places it between 120.215 and 120.225.
	                            double dx=0.003;
	                            MapPos pos1 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2+index*dx, 30.2));
	                    		MapPos pos2 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21+index*dx, 30.2));
	                    		MapPos pos3 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.21+index*dx, 30.21));
	                    		MapPos pos4 = mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(120.2+index*dx, 30.21));
	                    		
	                    		MapPosVector mapPosVector=new MapPosVector(); 
	                    		List<MapPos> polygonSource = new ArrayList<MapPos>(); 
	                    		mapPosVector.add(pos1);
	                    		mapPosVector.add(pos2);
	                    		mapPosVector.add(pos3);
	                    		mapPosVector.add(pos4);
	                    		polygonSource.add(pos1);
	                    		polygonSource.add(pos2);
	                    		polygonSource.add(pos3);
	                    		polygonSource.add(pos4);
	                    		// Removing the previous polygon first keeps exactly one moving
	                    		// polygon in the data source.
	                    		if(m_polygon!=null)_localVectorDataSource.remove(m_polygon);	                    		
	                    		m_polygon=addPolygon(_localVectorDataSource,polygonSource);
	                            // While the map sits in the small layout, it stays centred on the
	                            // moving polygon; in the main layout the view is left where the
	                            // user put it.
	                            if(!m_isMainMap)
	                            {
	                            	mapView.setFocusPos(m_polygon.getGeometry().getCenterPos(), 0);	
	                            }
	                            
	                            Log.i("thread", "index="+index+" X="+m_polygon.getPoses().get(0).getX());
	                        }while(true);
	                    }
	                };
	                polygonThread.start();
				}
				// The flag is flipped after the thread starts, so the first press moves the map
				// into the small layout.
				m_isMainMap=!m_isMainMap;
				if(m_isMainMap)
				{
					// A view can have only one parent, so it is removed from one layout before
					// being added to the other; otherwise addView would throw.
					m_rlSmall.removeView(mapView);
					m_rlMain.addView(mapView);
				}else
				{
					m_rlMain.removeView(mapView);
					m_rlSmall.addView(mapView);
				}
				
			}
        });
	}
	
	/**
	 * Adds a straight two-point line, styled with a dash pattern, to the given data source and
	 * returns it. The dash array is set on the style object produced by buildStyle, not on the
	 * builder.
	 */
	private Line addLine(LocalVectorDataSource dataSource, MapPos mapPos1, MapPos mapPos2) {
		Projection proj = mapView.getOptions().getBaseProjection();
		
		LineStyleBuilder styleBuilder = new LineStyleBuilder();
		styleBuilder.setColor(new Color(0xFFFF0000));
		styleBuilder.setWidth(2);
		styleBuilder.setLineEndType(LineEndType.LINE_END_TYPE_NONE);
		
		FloatVector lineDasharray = new FloatVector();
		// These two values make up the line's dash array.
		lineDasharray.add(3);
		lineDasharray.add(5);
		LineStyle style = styleBuilder.buildStyle();
		style.setLineDasharray(lineDasharray);
		
		MapPosVector poses = new MapPosVector();
		
		poses.add(mapPos1);
		poses.add(mapPos2);

		Line line = new Line(poses, style);
		dataSource.add(line);
		return line;
	}
	
	/**
	 * Builds a filled polygon with a separate outline style and no holes, tags it with the
	 * "ClickText" metadata value "Polygon", and adds it to the data source. The returned element
	 * is the one the worker thread removes on its next iteration.
	 */
	private Polygon addPolygon(LocalVectorDataSource dataSource, List<MapPos> poses) {
		Projection proj = mapView.getOptions().getBaseProjection();
		
		PolygonStyleBuilder styleBuilder = new PolygonStyleBuilder();
		styleBuilder.setColor(new Color(0xFFFF0000));
		LineStyleBuilder lineBuilder = new LineStyleBuilder();
		lineBuilder.setColor(new Color(0xFF0000FF));
		lineBuilder.setWidth(1);
		styleBuilder.setLineStyle(lineBuilder.buildStyle());
		
		MapPosVector polygonPoses = new MapPosVector();
		int len=poses.size();
		for (int i = 0; i < len; i++) {
			// Every input point is passed through the projection's fromWgs84 before it is stored
			// in the polygon's point vector.
			polygonPoses.add(proj.fromWgs84(poses.get(i)));
		}
		// An empty holes vector gives a solid polygon.
		MapPosVectorVector holes = new MapPosVectorVector();
		
		Polygon polygon = new Polygon(polygonPoses, holes, styleBuilder.buildStyle());
		polygon.setMetaDataElement("ClickText", new Variant("Polygon"));
		// Automatic change notification is switched off before the polygon is added to the data
		// source.
		polygon.autoNotifyElementChanged(false);
		dataSource.add(polygon);
		return polygon;
	}
	
	
	/**
	 * Declared after the methods, but assigned in onCreate before addLine, addPolygon or the
	 * worker thread use them.
	 */
	LocalVectorDataSource _localVectorDataSource = null;
	LocalVectorDataSource _localVectorDataSource1 = null;
	VectorLayer m_vectorLayer = null;
	VectorLayer m_vectorLayer1 = null;

	private HTTPTileDataSource mSatelliteDataSource = null;
	private HTTPTileDataSource mSatelliteLabelDataSource = null;
	private TileLayer mSatelliteLayer = null;
	private TileLayer mSatelliteLabelLayer = null;
	
}

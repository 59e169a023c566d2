package app.core;

import android.graphics.Point;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;

import engine.BaseRenderer;
import geo.location.GeoPoint2;
import app.mathutil.MessageHandler;
import app.mathutil.Point2;
import app.mathutil.ScreenMetrics;

/**
 * 百度地图插件。
 */
public final class BaiduMapPlugin extends BaseRenderer implements GuildReportState,
		MessageHandler {
	private MapController controller;//当前的地图控制器
	public MapView mapView;//地图显示视图。
	BMapManager mapManager;//地图资源控制、管理类
	private int zoomLevel, centerX, centerY;//地图的缩放级别、当前中心坐标
	private LocationListener ll;//地图定位的位置改变监听。
	public GeoPoint2 location;//GPS坐标数据
	private boolean showing = false;//是否加载、显示

	/**
	 * 显示地图。
	 */
	@Override
	public final void show() {
		// All map work is posted to the handler so handleMessage runs it on the UI thread; codes match
		// the cases there.
		Message m = new Message();
		m.what = 0;
		m.obj = this;
		handler.sendMessage(m);
	}

	/**
	 * 设置地图对应的缩放级别。
	 * 
	 * @param _z
	 *            地图级别。
	 */
	@Override
	public final void setZoom(int _z) {
		// Stored before posting; the handler reads the field later, so the most recent value set
		// wins.
		zoomLevel = _z;
		Message m = new Message();
		m.what = 3;
		m.obj = this;
		handler.sendMessage(m);
	}

	/**
	 * 设置地图的中心坐标。
	 * 
	 * @param _x
	 *            纬度。
	 * @param _y
	 *            经度。
	 */
	@Override
	public final void setCenter(int _x, int _y) {
		centerX = _x;
		centerY = _y;
		Message m = new Message();
		m.what = 2;
		m.obj = this;
		handler.sendMessage(m);
	}

	/**
	 * 通过post过来的消息处理地图显示。
	 * 
	 * @param m
	 *            地图操作的消息：0显示、1隐藏、2设置中心、3设置缩放。
	 */
	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
		// show
		case 0:
			if (showing) {
				break;
			}
			if (mapManager == null) {
				// Manager and listener are created once, on first show, and reused.
				mapManager = new BMapManager(getActivity().getApplication());
				mapManager.init("YOUR_BAIDU_MAP_KEY",
						null);
				ll = new MapLocationListener(this);
			}
			if (mapView == null) {
				mapView = new MapView(getActivity());
				((MapActivity) getActivity()).initMapActivity(mapManager);
				//缩放时继续绘制叠加层。
				mapView.setDrawOverlayWhenZooming(true);
			}
			mapManager.start();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT);
			// Index 0 puts the map beneath the other views in the root layout.
			layout.addView(mapView, 0, params);
			controller = mapView.getController();
			//关闭双击缩放。
			mapView.setDoubleClickZooming(false);

			// Location updates run only while shown; hide removes them.
			mapManager.getLocationManager().requestLocationUpdates(ll);
			showing = true;
			Log.d("bmap", "Show");
			break;
		// hide
		case 1:
			if (mapView != null) {
				// Cleared on hide so getLocation returns null until a new fix.
				location = null;
				mapManager.getLocationManager().removeUpdates(ll);
				mapManager.stop();
				layout.removeView(mapView);
				Log.d("bmap", "Hide");
			} else {
				Log.d("bmap", "NO Map");
			}
			showing = false;
			break;
		// setCenter
		case 2:
			// Coordinates are stored in 1e-5 degrees; times 10 gives the 1e-6 degrees GeoPoint
			// expects.
			GeoPoint center = new GeoPoint(centerX * 10, centerY * 10);
			// Fails if setCenter is called before the first show, since controller is assigned
			// there.
			controller.setCenter(center);
			break;
		// setZoom
		case 3:
			controller.setZoom(zoomLevel);
			break;
		}
	}
	
	/**
	 * 将经、纬度对应的地理坐标转换为屏幕坐标。
	 * 
	 * @param lat
	 *            纬度值
	 * @param lon
	 *            经度值
	 * @return 经、纬度对应转换到屏幕后的坐标值。
	 */
	@Override
	public final Point2 toScreenPoint(int lat, int lon) {
		if (mapView == null) {
			// Off-screen sentinel before the map exists.
			return new Point2(-100, -100);
		}
		Point point = mapView.getProjection().toPixels(new GeoPoint(lat * 10, lon * 10), null);// 获得经纬度所对应的像素点
		// Map pixels are scaled to logical screen size, e.g. x 240 on a 480-wide screen with 320
		// scaled width gives 160.
		point.x = (point.x * ScreenMetrics.getScaledWidth())
				/ ScreenMetrics.screenWidth;
		point.y = (point.y * ScreenMetrics.getScaledHeight())
				/ ScreenMetrics.screenHeight;
		return new Point2(point.x, point.y);
	}

	/**
	 * 隐藏百度地图的界面。
	 */
	@Override
	public final void hide() {
		Message m = new Message();
		m.what = 1;
		m.obj = this;
		handler.sendMessage(m);
	}

	/**
	 * 获取当前的GPS坐标信息对象。
	 */
	@Override
	public final GeoPoint2 getLocation() {
		synchronized (this) {
			return location;
		}
	}
	
	
	/**
	 * 将屏幕坐标转换为经、纬度对应的地理坐标。
	 * @param x 屏幕X坐标值
	 * @param y 屏幕Y坐标值
	 * @return 屏幕坐标对应的经、纬度。
	 */
	@Override
	public final GeoPoint2 fromScreenPoint(int x,int y){
		// Inverse of the toScreenPoint scaling: logical to device pixels.
		x = (x*ScreenMetrics.screenWidth)/ScreenMetrics.getScaledWidth();
		y = (y*ScreenMetrics.screenHeight)/ScreenMetrics.getScaledHeight();
		if(mapView == null){
			return new GeoPoint2(0, 0);
		}
		GeoPoint g = mapView.getProjection().fromPixels(x, y);
		// Divide by 10 to return to 1e-5 degree units.
		return new GeoPoint2(g.getLatitudeE6()/10, g.getLongitudeE6()/10);
	}

	/**
	 * 百度地图是否已经加载。
	 */
	@Override
	public final boolean isShowing() {
		return showing;
	}

}

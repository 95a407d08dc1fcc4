/*
 * Shows one cinema as a marker on an AMap 2D map together with the device's location layer, and
 * hands navigation to an installed map app. onCreate gets the map and registers this activity as
 * the map's LocationSource. It then reads cinemaName, cinemaAddress and a "lat,lon" string from
 * the launching intent and places the marker, centred at zoom 14. A tap on the marker opens a
 * chooser of installed map apps and launches the chosen one with the cinema's position. The
 * location client is built in activate, reports through onLocationChanged and is released in
 * deactivate or onDestroy, while the map view's lifecycle follows the activity's own callbacks.
 */
package cn.ellator.film.xflh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 影院地图
 */
public class CinemaGdMapActivity extends MFBaseActivity 
	implements View.OnClickListener, AMapLocationListener, LocationSource {

	public static final String TAG = "CinemaGdMapActivity";
	private MapView mapView;
	private AMap aMap;
	private String cinemaName; // 影院名字
	private String cinemaAddress; // 影院地址
	private Button btLocation; // 定位当前位置
	/**
	 * Set only by addOverlayInMap and read by jumpToMap; jumpToMap is reached only through the
	 * marker listener registered in that same method, so latLng is assigned whenever it is read.
	 */
	private LatLng latLng;
	private Button btLocationStyle; // 地图样式
	/** 自定义定位小蓝点的Drawable */
	private final BitmapDescriptor bitmapDesc = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_map_end);
	/**
	 * Built in setupLocationStyle and changed by changeLocationStyle; it stays null when aMap was
	 * null at start-up, and then the style button does nothing.
	 */
	private MyLocationStyle myLocationStyle; 
	/** 定位精度圆形边框颜色 */
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private Button btRoute; // 导航
	/** 定位精度圆形填充颜色 */
	private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
	private boolean isFirstLoc = true;// 是否首次定位 
	
	
    private OnLocationChangedListener mListener;//定位监听器
    private AMapLocationClient mLocationClient;//定位服务类
    private AMapLocationClientOption mLocationOption;//定位参数
    /**
     * Position of the last choice in the navigation-app dialog. It survives between openings,
     * preselects that entry next time and is what the OK button reads, so confirming without
     * tapping uses the stored position.
     */
    private int index = 0; // 当前索引
	
	@Override
	public void initListener() {}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取地图控件引用
	 	mapView = findViewById(R.id.gdMapView);
	 	//初始化地图控制器对象
		aMap = mapView.getMap();
		// 不显示自带放大缩小图标
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 启动地图
		mapView.onCreate(savedInstanceState);
 		
		// Runs before the intent is read, so the location layer and its style are set up whether
		// or not a cinema marker follows.
		initLocation();
		
		//接受传过来的坐标
		Intent intent = getIntent();
		if(intent != null){
			cinemaName = intent.getStringExtra("cinemaName");
			cinemaAddress = intent.getStringExtra("cinemaAddress");
			String latlng = intent.getStringExtra("latlng");
	 
	 		// String.valueOf makes a missing extra log as the text "null" instead of handing Log.d
	 		// a null message.
	 		Log.d(TAG, String.valueOf(cinemaName));
	 		Log.d(TAG, String.valueOf(cinemaAddress));
	 		Log.d(TAG, String.valueOf(latlng));
	 		// A null or empty latlng returns early inside addCinemaOverlay and leaves the map
	 		// without a marker.
	 		addCinemaOverlay(latlng);
 		}
	 
	}
    
	@Override
	public void initView() {
		// Registers the activity with AppManager, whose finishActivity is what the back key and
		// header back controls call.
		AppManager.getAppManager().addActivity(this);
		initTopBar();
  		
		btLocation = findViewById(R.id.location_my_position);
		btLocation.setOnClickListener(this);
		btLocationStyle = findViewById(R.id.map_style);
		btLocationStyle.setOnClickListener(this);
	} 
 

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// When aMap is null nothing is registered and myLocationStyle stays null.
		if (aMap != null) {
			// Makes the map call this activity's activate and deactivate to start and stop
			// receiving positions.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 是否显示定位按钮
			aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层 
			
			setupLocationStyle(); // 设置自定义定位蓝点
		}
	}
	
	/**
     * 自定义系统定位蓝点
     */
    private void setupLocationStyle(){
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(bitmapDesc);
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5); 
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        
        // 将自定义的 myLocationStyle 对象添加到地图上
        if (aMap != null) {
			// Applied without a location type; changeLocationStyle later reapplies this same
			// object with myLocationType set.
			aMap.setMyLocationStyle(myLocationStyle);
		}
    }
	
	/**
	 * 将影院坐标加入到地图中
	 * @param latlng 以逗号分隔的纬度和经度
	 */
	private void addCinemaOverlay(String latlng){
  		Log.d(TAG, "addCinemaOverlay~");
  		// Both stay 0 unless the whole string parses, so a failed parse still places the marker at
  		// 0,0.
  		double latitude = 0;
		double longitude = 0;
  		
  		// 如果经纬度坐标传过来为空，则不标记
  		if(TextUtil.isStrEmpty(latlng)){
  			Log.d(TAG, "要标记的经纬度坐标为空!");
  			return;
  		}else{
  			// Splits at the first comma: "22.54,114.05" gives latitude 22.54 and longitude 114.05.
  			// Without a comma indexOf returns -1 and substring(0, -1) throws; a non-numeric half
  			// makes parseDouble throw. Either way the catch keeps 0,0.
  			try{
  				// 拆分坐标点
  				String cinemaLat = latlng.substring(0, latlng.indexOf(","));
  				String cinemaLon = latlng.substring(latlng.indexOf(",") + 1);
  				// Both halves are parsed before either is assigned, so a bad longitude does not
  				// leave a parsed latitude paired with 0.
  				double parsedLat = Double.parseDouble(cinemaLat);
  				double parsedLon = Double.parseDouble(cinemaLon);
  				latitude = parsedLat;
  				longitude = parsedLon;
  			}catch(Exception e){ 
  				// 解析失败时使用 0,0
  			} 	
  		}
  		
		addOverlayInMap(latitude, longitude);
	}
	

	/**
	 * 路线规划
	 */
	private void routePlan(){
 		float latitude = ShareUtil.getFloat(this, "latitude", 0);
		float longitude = ShareUtil.getFloat(this, "longitude", 0);
	}

	/**
	 * 在地图上添加图层
	 * @param latitude
	 * @param longitude
	 */
	private void addOverlayInMap(double latitude, double longitude) {
 		// Needs both a name and an address; without either there is no marker, no click listener
 		// and no latLng, so navigation can't be opened.
 		if (null != aMap && !TextUtils.isEmpty(cinemaName)
				&& !TextUtils.isEmpty(cinemaAddress)) {

 			latLng = new LatLng(latitude, longitude);

			// Set on the whole map, so a tap on any marker opens the navigation chooser.
			aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					jumpToMap();
 
					// Returning true consumes the tap, so the map's own marker-click handling does
					// not run.
					return true;
				}
			});
			
			// 添加Marker覆盖物
			MarkerOptions markerOp = new MarkerOptions()
					.icon(bitmapDesc).position(latLng)
					.title(cinemaName) // 设置标题
					.snippet(cinemaAddress) // 设置描述
					.draggable(true); 

			//添加到地图上
			Marker marker = aMap.addMarker(markerOp);
			// Opens the info window with title and snippet straight away rather than on a tap.
			marker.showInfoWindow();

			// 设置当前窗口的比例（缩放值）
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		}
	}

	@Override
	public int getLayoutResID() {
		return R.layout.activity_cinema_gd_map;
	}

	@Override
	public void initData() {
		
	}

	/**
	 * loadUrl and xWalkViewGoBack are empty here, so base-class handler messages and payment
	 * callbacks that call them have no effect on this page.
	 */
	@Override
	public void loadUrl(String url) {
		
	}

	@Override
	protected void xWalkViewGoBack() {

	}

	/**
	 * 顶部导航栏
	 */
	private void initTopBar(){
		titleView = findViewById(R.id.header_title);
		titleView.setText("影院地图");
		leftBackLayout = findViewById(R.id.left_back_layout);
		leftBackLayout.setOnClickListener(this);
		backButton = findViewById(R.id.back_bt);
		// Must follow the assignment of backButton on the line above, because setBackBtnParams
		// sets the drawable on it.
		setBackBtnParams(R.drawable.ic_back_btn_press);
		backButton.setOnClickListener(this);
	}
	

	/**
	 * 设置返回键
	 * @param iconId
	 */
	private void setBackBtnParams(int iconId) {
		Drawable drawable = getResources().getDrawable(iconId);
		// setCompoundDrawables draws only inside the drawable's bounds, so they are set to its
		// minimum size first; without them the icon would not show.
		drawable.setBounds(0, 0,
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onBackPressed() {
		// Finishes through AppManager instead of calling super, the same path as the header back
		// controls.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The header's back layout and back button share this case and both close the page.
		case R.id.left_back_layout:
		case R.id.back_bt:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.location_my_position: 
			locationMyPosition();
			break;
		case R.id.map_style:
			changeLocationStyle();
			break;
		default:
			break;
		}
		
	}
	
	/**
     * 定位自己的位置
     */
    private void locationMyPosition() {
    	if(null != mLocationClient){
			// The only place locating starts: activate() configures mLocationClient but never
			// calls startLocation. Does nothing until activate has run.
			mLocationClient.startLocation();
		} 
	}


	/** 当前位置模式 */
	private int mCurrentMode = 0;
    
	/**
	 * 切换地图定位模式
	 */
	private void changeLocationStyle() {
		// Cycles mCurrentMode 0 → 2 → 1 → 0. Each case shows the label for the new value and
		// enables the compass only when the value becomes 1.
		if(aMap != null){
			if(null != myLocationStyle){
				UiSettings settings = aMap.getUiSettings();
				// Scale controls and the location button are switched on at every press, not only
				// the first.
				settings.setScaleControlsEnabled(true);
				settings.setMyLocationButtonEnabled(true);
            	
        		switch (mCurrentMode) {
				case 0:
					btLocationStyle.setText("跟随");
					mCurrentMode = 2;
					//设置定位指南针
					settings.setCompassEnabled(false);
					break;
				case 1:
					btLocationStyle.setText("普通");
					mCurrentMode = 0;
					//设置定位指南针
					settings.setCompassEnabled(false);
					break;
				case 2:
					btLocationStyle.setText("罗盘");
					mCurrentMode = 1;
					//设置定位指南针
					settings.setCompassEnabled(true);
					break;
				default:
					break;
				}

				// The mode integer goes straight to myLocationType, and the same style object is
				// reapplied so its icon and colours are kept.
				aMap.setMyLocationStyle(myLocationStyle.myLocationType(mCurrentMode));
        	}
		}
	}

	
	/**
	 * 跳转到地图应用
	 */
	private void jumpToMap() {
		// Returns without building a dialog when AppManager.isFinish is true for this activity.
		if(AppManager.getAppManager().isFinish(this)){
			return;
		}
		// Labels are added in the fixed order Baidu, AMap, Google, and each label is reused as a
		// switch key in the OK handler, so both places must use identical text.
		final List<String> listApps = new ArrayList<String>();
		// 检测手机内是否安装任意一个地图应用
		if (MobileUtil.isAvailable(this, "com.baidu.BaiduMap")) {
			listApps.add("百度地图");
		}
		if (MobileUtil.isAvailable(this, "com.autonavi.minimap")) {
			listApps.add("高德地图");
		}
		if (MobileUtil.isAvailable(this, "com.google.android.apps.maps")) {
			listApps.add("谷歌地图");
		}

		// 如果安装了地图应用
		if (!listApps.isEmpty()) {
			String[] items = new String[listApps.size()];
			for (int i = 0, k = listApps.size(); i < k; i++) {
				items[i] = listApps.get(i);
			}
			// Not cancelable, so the dialog closes only through its two buttons.
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("请选择一种导航应用")
					.setSingleChoiceItems(items, index,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									index = which;
								}
							})
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									// index picks the label from listApps, whose order matches the
									// items shown.
									switch (listApps.get(index)) {
									case "百度地图":
										try {
											// The cinema point is passed through convert with the
											// BAIDU type, and the result fills a bdapp-scheme
											// intent URI aimed at Baidu's package. A
											// URISyntaxException is only logged and the empty
											// Intent created above is kept.
											LatLng latLngBaidu = convert(latLng,
													CoordinateConverter.CoordType.BAIDU);
											intent = Intent
													.getIntent("intent://map/direction?destination=latlng:"
															+ latLngBaidu.latitude
															+ ","
															+ latLngBaidu.longitude
															+ "|name:我的目的地&mode=driving&src=examplecorp|幸福看#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
	
										} catch (URISyntaxException e) {
											LogUtil.d(TAG, e.getMessage());
										}
										break;
									case "高德地图":
										try {
											// latLng is used unconverted here, and Uri.encode
											// keeps spaces, ampersands and non-ASCII characters in
											// the cinema name from breaking the query.
											intent = Intent
													.getIntent("androidamap://viewMap?sourceApplication=xflh&poiname="
															+ Uri.encode(cinemaName)
															+ "&lat="
															+ latLng.latitude
															+ "&lon="
															+ latLng.longitude);
	
										} catch (URISyntaxException e) {
											e.printStackTrace();
										}
										break;
									case "谷歌地图":
										// Converted with the GOOGLE type and sent as a
										// google.navigation URI; setPackage limits the intent to
										// the Google Maps package.
										LatLng latLngGoogle = convert(latLng,
												CoordinateConverter.CoordType.GOOGLE);
										Uri uri = Uri
												.parse("google.navigation:q="
														+ latLngGoogle.latitude
														+ ","
														+ latLngGoogle.longitude
														+ ", + Sydney +Australia");
										intent = new Intent(
												Intent.ACTION_VIEW, uri);
										intent.setPackage("com.google.android.apps.maps");
	
										break;
									default:
										break;
									}
	
									// Goes through MFBaseActivity.startActivity, which turns off
									// the transition animation.
									startActivity(intent);
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else {
			DialogUtil.showToastMsg(this, "暂未检测到相关地图应用,请先去下载一个吧");
		}

	}
	
	/**
     * 同步地图生命周期
     */
    @Override
    protected void onResume() {
        // super.onResume also runs MFBaseActivity.wxCallBack, whose loadUrl call does nothing on
        // this page.
        super.onResume();
        if(null != mapView){
        	//重新绘制加载地图
			mapView.onResume();
		} 
    }
  
    /**
     * 同步地图生命周期
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(null != mapView){
        	//暂停地图绘制
			mapView.onPause();
		}  
    }
  
    /**
     * 同步地图生命周期
     */
    @Override
    protected void onDestroy() {
		super.onDestroy();
		
		if(null != mapView){
			//销毁地图
			mapView.onDestroy();
		}
		// If deactivate already ran, the field is null and this step is skipped; otherwise the
		// client is released here.
		if (null != mLocationClient) {
			mLocationClient.onDestroy();
		}
        
    }
    
    
	/**
	 * 定位成功回调信息，设置相关消息
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null before activate and after deactivate, so fixes arriving then are
		// dropped.
		if (mListener != null && aLocation != null) {
			// Error code 0 marks a successful fix; every success zooms the camera back to 14,
			// replacing any zoom chosen meanwhile.
			if (aLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点 
				aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			} else {
				Log.e(TAG, "定位失败," + aLocation.getErrorCode() + ": "
						+ aLocation.getErrorInfo());

			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is replaced on every call, but the client and its options are created only
		// on the first call or after deactivate has nulled the client.
		mListener = listener; 
		try{
			if (mLocationClient == null) {
	        	mLocationClient = new AMapLocationClient(this);
	            mLocationOption = new AMapLocationClientOption();
	            // 120000 ms, so continuous locating yields one fix about every two minutes.
	            mLocationOption.setInterval(120000);
	            mLocationOption.setNeedAddress(true);
	            //设置定位监听  
	            mLocationClient.setLocationListener(this);
	            //设置为高精度定位模式
	            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	            //设置定位参数
	            mLocationClient.setLocationOption(mLocationOption);
	        }
		}catch (Exception e){ 
			e.printStackTrace();
		}
		
	}
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() { 
			// Clearing mListener first makes onLocationChanged ignore any late fix; the client is
			// then stopped, destroyed and nulled so the next activate builds a new one.
			mListener = null;
			if (mLocationClient != null) {
				mLocationClient.stopLocation();
	            mLocationClient.onDestroy();
	            mLocationClient = null;
		} 
	}

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture); 
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its state into the same bundle that onCreate later hands to
        // mapView.onCreate.
        if(null != mapView){
        	// 保存地图当前的状态
			mapView.onSaveInstanceState(outState);
		} 
    }
	
    
	/**
	 * 坐标转换 
	 * @param sourceLatLng 待转换坐标点
	 * @param sourceType 待转换坐标类型
	 * @return 转换后的坐标
	 */
	private LatLng convert(LatLng sourceLatLng, CoordinateConverter.CoordType sourceType) {
        // 将google地图、soso地图、aliyun地图、mapabc地图和amap地图的
        // 经纬度经过一次转换
        CoordinateConverter converter  = new CoordinateConverter();
        // 待转换坐标类型 
        converter.from(sourceType);
        // sourceLatLng待转换坐标点 
        converter.coord(sourceLatLng);
        // 执行转换操作
        return converter.convert();
    }

}

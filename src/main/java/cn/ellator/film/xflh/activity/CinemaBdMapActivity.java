/*
 * Shows one cinema on a map. initData reads the cinema name, address and a "lat,lng" string from
 * the launching intent, then places a marker and an info window at that point. The info window's
 * button first plans a driving route from the last stored location; on the next click it offers to
 * hand navigation to an installed map app. A location client starts only when the locate button is
 * pressed, and it feeds the device position to the map's location layer. A second button cycles
 * the location display mode. latLng and infoWindow are shared by the marker, route and navigation
 * code, so the marker must be added before the info window is built.
 */
package cn.ellator.film.xflh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.utils.CoordinateConverterUtil;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.MobileUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.TextUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import mapapi.overlayutil.DrivingRouteOverlay;

public class CinemaBdMapActivity extends MFBaseActivity implements View.OnClickListener {

    public static final String TAG = "CinemaBdMapActivity";

    private MapView mMapView;
    private BaiduMap mBaiduMap;


    private LocationClient mLocClient;
    private BDLocationListener mBDLocationListener;

   /** 当前定位的模式 */
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

    private Button myLocationButton;
    private Button myLocationStyle;

    /**
     * Raw "lat,lng" text from the intent; addCinemaOverlay() parses it into latLng.
     */
    private String latlngStr;
    private String cinemaName;
    private String cinemaAddress;
    /**
     * Cinema point in the map's bd09 coordinates. It stays null until the marker is added, and
     * addInfoWindow checks for that.
     */
    private LatLng latLng;
    /**
     * The button's text doubles as state: once it reads "导航->", the route has been planned and the
     * next click opens navigation.
     */
    private Button btRoute;


    // 定位监测
    boolean isFirstLocation = true;

    private ViewGroup.LayoutParams backBtnParams;

    //终点图片
    BitmapDescriptor endMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);
    /**
     * Built once in addInfoWindow and shown again after route results arrive or the marker is
     * clicked.
     */
    protected InfoWindow infoWindow;

    // 路线搜索类
    private RoutePlanSearch mSearch;
    /**
     * Selected row of the navigation chooser. It starts at 0 and keeps its value across dialog
     * openings, so the last choice is preselected.
     */
    private int index = 0;
    /**
     * 到地图应用的意图
     */
    private Intent intentMap = new Intent();




    @Override
    public int getLayoutResID() {
        return R.layout.activity_cinema_bd_map;
    }

    @Override
    public void initView() {
        // Registers this screen with AppManager; onBackPressed and the back buttons close it
        // through AppManager as well.
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());

        // 设置 titlebar
        initTopBar();

        // 获取地图控件引用
        mMapView = findViewById(R.id.bmapView);
        // Zoom buttons are hidden.
        mMapView.showZoomControls(false);

        // All overlay, status and location calls below go through this map object.
        mBaiduMap = mMapView.getMap();

        myLocationButton = findViewById(R.id.location_my_position);
        myLocationButton.setOnClickListener(this);

        myLocationStyle = findViewById(R.id.map_style);
        myLocationStyle.setOnClickListener(this);

    }


    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // 获取传递过来的参数
        Intent intent = getIntent();
        // Missing extras leave the strings null. A null latlngStr skips the marker, and with no
        // marker there is no info window.
        if (intent != null) {
            cinemaName = intent.getStringExtra("cinemaName");
            cinemaAddress = intent.getStringExtra("cinemaAddress");
            latlngStr = intent.getStringExtra("latlng");
        }


        // 设置普通地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 设置缩放级别
        MapStatusUpdate mapstatus = MapStatusUpdateFactory.zoomTo(14f);
        // The map starts at zoom level 14 before any marker animation.
        mBaiduMap.setMapStatus(mapstatus);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 定位服务
        initLocation();

        // 注册地图覆盖物，消息事件
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);

        // 添加影院标记
        addCinemaOverlay();

        // 位置详述窗口
        addInfoWindow();
    }


    // 添加影院标记
    private void addCinemaOverlay() {
        // With an empty string no marker is added, latLng stays null and addInfoWindow returns
        // early.
        if (!TextUtil.isStrEmpty(latlngStr)) {
            double locLatitude = 0;
            double locLongitude = 0;
            try {
                // The text is split at the first comma. For example, "31.23,121.47" gives latitude
                // 31.23 and longitude 121.47. With no comma, indexOf is -1, substring throws, and
                // the catch runs.
                locLatitude = Double.parseDouble(latlngStr.substring(0, latlngStr.indexOf(",")));
                locLongitude = Double.parseDouble(latlngStr.substring(latlngStr.indexOf(",") + 1, latlngStr.length()));
            } catch (Exception e) {
                // On any parse failure both values end up 0: longitude was never assigned, and
                // latitude is reset here. The marker then lands at (0,0).
                locLatitude = 0;
            }
            // true makes the map pan to the cinema once the marker is placed.
            addCinemaOverlay(locLatitude, locLongitude, cinemaName, true);
        }
    }

    // 覆盖物事件回调 对应的Listener接口
    private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

        // 点击后重新显示详述窗口
        public boolean onMarkerClick(Marker marker) {
            // Returning true consumes the click, and the info window is shown again.
            mBaiduMap.showInfoWindow(infoWindow);
            return true;
        }

    };


    // 规划线路
    private void routePlan() {
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();


        //定位当前位置
        float locLatitude = ShareUtil.getFloat(this, "latitude", 0);
        // The start point is the latitude and longitude last saved through ShareUtil; either one
        // defaults to 0 when nothing is stored.
        float locLongitude = ShareUtil.getFloat(this, "longitude", 0);
        final PlanNode from = PlanNode.withLocation(new LatLng(locLatitude, locLongitude));
        final PlanNode to = PlanNode.withLocation(latLng);
        // Only the driving callback does work; the other route types are never requested, so their
        // callbacks stay empty.
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

            @Override
            public void onGetBikingRouteResult(BikingRouteResult r) {
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult r) {
            }

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult r) {
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult r) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult r) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                // The button click cleared the map, so the info window is shown again first,
                // whatever the result.
                mBaiduMap.showInfoWindow(infoWindow);

                // For an ambiguous address nothing is drawn and no message is shown.
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    return;
                }

                // On this status the same search is issued again. This call then draws nothing,
                // because the NO_ERROR check below fails, and the retried result arrives at this
                // same listener.
                if (result.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    startSearch(from, to);
                } else if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(CinemaBdMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Draws the first returned route line.
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                    // From here on, marker clicks go to the route overlay instead of
                    // onMarkerClickListener.
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(result.getRouteLines().get(0));
                    overlay.addToMap();
                    // The map first fits the whole route, then animates its centre back to the
                    // cinema point.
                    overlay.zoomToSpan();

                    MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(latLng);
                    mBaiduMap.animateMapStatus(u2);
                }
            }
        };


        // 设置路线，传入选定的起点，终点路线的回调监听
        mSearch.setOnGetRoutePlanResultListener(listener);

        // 驾车路线规划
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(from).to(to));


    }

    /**
     * Re-issues the driving search with the same start and end nodes; results go to the listener
     * set in routePlan.
     */
    private void startSearch(PlanNode from, PlanNode to) {
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(from).to(to));
    }


    /**
     * Route overlay with this screen's start and end icons and line colour.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start);
        }

        @Override
        public int getLineColor() {
            return Color.parseColor("#4cc3fe");
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);
        }

        @Override
        public boolean onRouteNodeClick(int i) {

            // Returning true consumes clicks on route nodes without further action.
            return true;
        }

    }



    /**
     * 在地图上面添加影院坐标层
     *
     */
    private void addCinemaOverlay(double realLatitude, double realLongitude, String title, boolean ifAnim) {
        // 定义Maker坐标点
        latLng = new LatLng(realLatitude, realLongitude);
        // 构建Marker图标
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(latLng).icon(endMarker).zIndex(9).draggable(true);

        // 在地图上添加Marker，并显示
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        // addCinemaOverlay() passes the cinema name as the title.
        marker.setTitle(title);

        // The marker is placed either way; only the camera move depends on ifAnim.
        if (ifAnim) {
            // 将地图移到到最后一个经纬度位置
            MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.animateMapStatus(u2);
        }

    }

    /**
     * 初始化titlebar
     */
    private void initTopBar() {
        // titleView, leftBackLayout and backButton are inherited fields filled from this layout.
        titleView = findViewById(R.id.header_title); // 中间控件
        titleView.setText("影院地图");
        leftBackLayout = findViewById(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = findViewById(R.id.back_bt);
        setBackBtnParams(R.drawable.ic_back_btn_press);
        backButton.setOnClickListener(this);
    }

    private void setBackBtnParams(int id) {
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 地理定位服务
     */
    public void initLocation() {
        try {
            mLocClient = new LocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * 设置定位参数：包括：定位模式（高精度定位模式，低功耗定位模式和仅用设备定位模式），
         * 返回坐标类型，是否打开GPS等。需将配置好的LocationClientOption对象，
         * 通过setLocOption方法传给LocationClient对象使用。
         */
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位间隔
        option.setScanSpan(1000 * 60 * 2);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);

        // The options take effect here: bd09ll coordinates to match the marker, a repeat interval
        // of 1000*60*2 = 120000 ms (two minutes), high-accuracy mode, and address plus location
        // description in each result.
        mLocClient.setLocOption(option);

        // The listener is registered, but the client is not started here; locationMyPosition()
        // starts it.
        MyLocationListener locationListener = new MyLocationListener();
        // 注册位置监听器，来获取当前位置
        mLocClient.registerLocationListener(locationListener);

    }

    @Override
    public void onBackPressed() {
        // Back closes this screen through AppManager, matching addActivity in initView.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Required overrides with nothing to do on this screen.
     */
    @Override
    public void loadUrl(String jsonStr) {
    }

    @Override
    protected void xWalkViewGoBack() {
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        // Both back views close the screen; the other two buttons drive location and display mode.
        switch (v.getId()) {
            case R.id.left_back_layout:
            case R.id.back_bt: // 关闭页面
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.location_my_position: // 定位我的位置
                locationMyPosition();
                break;
            case R.id.map_style: // 切换定位模式
                changeLocationStyle();
                break;
            default:
                break;
        }

    }

    /**
     * 定位我的位置
     */
    private void locationMyPosition() {
        // start() begins the periodic updates set in initLocation, and requestLocation() asks for
        // a fix right away.
        mLocClient.start();
        mLocClient.requestLocation();
    }

    /**
     * 切换定位模式
     */
    private void changeLocationStyle() {
        // Cycles NORMAL, then FOLLOWING, then COMPASS, then back to NORMAL. The button text is set
        // to the name of the new mode, and each mode applies a configuration with direction shown
        // and the default icon.
        switch (mCurrentMode) {
            case NORMAL:
                myLocationStyle.setText("跟随");
                mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
                break;
            case COMPASS:
                myLocationStyle.setText("普通");
                mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
                break;
            case FOLLOWING:
                myLocationStyle.setText("罗盘");
                mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
                break;
            default:
                break;
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 构造定位数据
            if (location == null || mMapView == null) {
                return;
            }

            // The fix's accuracy radius and position are used, but the direction is fixed at 100
            // rather than taken from the fix.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();

            // A failure while updating the map is logged and does not stop the logging below.
            if (null != mBaiduMap && locData != null) {
                try {
                    mBaiduMap.setMyLocationData(locData);

                    // Only the first fix after the screen opens moves the camera to the user;
                    // later fixes only move the location dot.
                    if (isFirstLocation) {
                        isFirstLocation = false;
                        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                        MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(ll);
                        mBaiduMap.animateMapStatus(u1);
                    }
                }catch (Exception e){
                    Log.e(TAG, "catch exception:" + e.toString());
                }
            }

            // Country, city and address details are logged for every fix.
            LogUtil.i(TAG, "Country:" + location.getCountry());
            LogUtil.i(TAG, "City:" + location.getCity());
            LogUtil.i(TAG, "Address:" + location.getAddress() + "\nAddrStr:" + location.getAddrStr() + "\nStreet:"
                    + location.getStreet());
        }

        /**
         * Returns early on null; otherwise nothing is done with POI results.
         */
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                return;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is forwarded the lifecycle events after the base class has handled them.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // super runs first, so the loading dialog is closed and requests are cancelled; then the
        // map view, marker icon, location client and route search are released.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (null != endMarker) {
            endMarker.recycle();
        }
        if (mLocClient != null) {
            stopLocation();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }

        mBaiduMap.clear(); // 清除地图标记
    }

    /**
     * 停止监听地理位置信息
     */
    public void stopLocation() {
        LogUtil.i(TAG, "stopLocation");
        // 退出时销毁定位
        if (mLocClient != null) {
            // Unregisters the listener held in mBDLocationListener, if set, before stopping
            // updates.
            if (mBDLocationListener != null) {
                // 移除位置服务监听
                mLocClient.unRegisterLocationListener(mBDLocationListener);
            }
            // 停止定位
            mLocClient.stop();
        }
    }


    // 添加InfoWindow【位置详细窗口】
    private void addInfoWindow() {
        // No cinema point means there is no window to anchor, so infoWindow stays null.
        if(latLng == null){
            return;
        }

        // 创建InfoWindow展示的view
        View view = LayoutInflater.from(this).inflate(R.layout.include_map_window_layout, null);
        // 得到布局中的影院名称
        TextView cinemaNameTV = view.findViewById(R.id.tv_cinema_name_map);
        TextView cinemaAddressTV = view.findViewById(R.id.tv_cinema_adress_map);
        btRoute = view.findViewById(R.id.bt_cinema_route_map);

        cinemaNameTV.setText(cinemaName);
        cinemaAddressTV.setText(cinemaAddress);

        btRoute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first click plans the route; any later click, once the text has been
                // changed, opens navigation.
                if("导航->".equals(btRoute.getText())){
                    jumpToMap();
                }else{
                    btRoute.setText("导航->");
                    // Clearing removes the cinema marker and info window; the route callback shows
                    // the window again and the overlay adds its own end marker.
                    mBaiduMap.clear();
                    routePlan();
                }
            }
        });

        // 位置详述窗口
        infoWindow = new InfoWindow(view, latLng, -67);
        // The window is anchored at the cinema point with a y offset of -67, as passed to the SDK.
        mBaiduMap.showInfoWindow(infoWindow);

    }




    /**
     * 到地图应用里面
     */
    private void jumpToMap() {
        // Does nothing once AppManager reports this screen as finishing.
        if(AppManager.getAppManager().isFinish(this)){
            return;
        }

        // 判断手机是否安装地图应用
        final List<String> mapApps = new ArrayList<>();
        // Each candidate app is offered only if its package is available, in a fixed order of
        // three.
        if (MobileUtil.isAvailable(this, "com.baidu.BaiduMap")) {
            // 百度地图
            mapApps.add("百度地图");
        }
        if (MobileUtil.isAvailable(this, "com.autonavi.minimap")) {
            // 高德地图
            mapApps.add("高德地图");
        }
        if (MobileUtil.isAvailable(this, "com.google.android.apps.maps")) {
            // 谷歌地图
            mapApps.add("谷歌地图");
        }

        // With none installed, a toast asks the user to get one, and no dialog opens.
        if(mapApps.isEmpty()){
            DialogUtil.showToastMsg(CinemaBdMapActivity.this, "暂未检测到相关地图应用,"
                    + "请先去下载一个吧");
            return;
        }

        // 单项选择框
        String[] items = new String[mapApps.size()];
        // Copies the names into an array for the single-choice list, keeping their order.
        int itemCount = mapApps.size();
        for (int i = 0; i < itemCount; i++) {
            items[i] = mapApps.get(i);
        }
        // The dialog cannot be cancelled by tapping outside; it closes only through OK or Cancel.
        new AlertDialog.Builder(CinemaBdMapActivity.this).setCancelable(false).setTitle("请选择一种导航应用")
                .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the tapped row; nothing is launched until OK.
                        index = which;
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen name picks which intent is built into the intentMap field.
                        switch (mapApps.get(index)){
                            case "百度地图":
                                try {

                                    // This app receives the bd09 point unchanged, as a
                                    // driving-direction intent URI.
                                    intentMap = Intent.getIntent("intent://map/direction?" +
                                            "destination=latlng:"+latLng.latitude+","+latLng.longitude+"|name:我的目的地" +
                                            "&mode=driving&" +
                                            "src=example_vendor|example_app#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                } catch (URISyntaxException e) {
                                    LogUtil.i("intent", e.getMessage());
                                }
                                break;
                            case "高德地图":
                                try{
                                    // 转换为gcj坐标系
                                    LatLng gcjLatLng = CoordinateConverterUtil.bd09_To_Gcj02(latLng.latitude, latLng.longitude);

                                    // The point is first converted to gcj02; the cinema name is
                                    // URI-encoded so spaces and symbols survive in the query.
                                    intentMap = Intent.getIntent("androidamap://viewMap?sourceApplication=example_app&poiname="+ Uri.encode(cinemaName) +
                                            "&lat="+ gcjLatLng.latitude +"&lon="+ gcjLatLng.longitude);

                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "谷歌地图":
                                // 转换为gcj坐标系
                                LatLng gcjLatLng =  CoordinateConverterUtil.bd09_To_Gcj02(latLng.latitude, latLng.longitude);
                                // This branch also uses the gcj02-converted point, and the intent
                                // is pinned to the app's package.
                                Uri uri = Uri.parse("google.navigation:q="+gcjLatLng.latitude+","+gcjLatLng.longitude+", + Sydney +Australia");
                                intentMap = new Intent(Intent.ACTION_VIEW,uri);
                                intentMap.setPackage("com.google.android.apps.maps");
                                break;
                        }

                        // The intent built above is launched; if URI parsing failed, intentMap
                        // keeps its earlier value.
                        startActivity(intentMap);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();


    }



}

/*
 * Shows one cinema on a Baidu map and helps the user get there. The cinema's name, address and a
 * "latitude,longitude" text come from the launching intent. `initData` parses the coordinates into
 * a marker and builds an info window. The window's button first draws a driving route and then, on
 * a second tap, offers the installed navigation apps and launches the chosen one with a
 * destination intent. A location client feeds the my-location layer, and lifecycle callbacks are
 * forwarded to the MapView and release the SDK objects at the end. `initData` uses the `baiduMap`
 * assigned in `initView`, so `initView` must run first.
 */
package cn.ellator.film.xflh.activity;

import mapapi.overlayutil.DrivingRouteOverlay;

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
import cn.ellator.film.xflh.utils.FormatUtil;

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

/**
 * Serves as the click listener for the header back controls, the my-position button and the
 * map-style button, so all of them are dispatched in `onClick`.
 */
public class CinemaMapActivity extends MFBaseActivity implements View.OnClickListener {

    public static final String TAG = "CinemaMapActivity";
    /**
     * Filled only in `initData` from intent extras; any of them is null when the matching extra is
     * missing.
     */
    private String cinemaName, cinemaAddress, latLngText;
    private Button myPositionButton, mapStyleButton;
    private BaiduMap baiduMap;
    private MapView mapView; // 创建百度地图显示控件
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    /**
     * Only the first location fix recenters the map; later fixes just move the my-location dot, so
     * the user's panning is not undone every two minutes.
     */
    boolean isFirstLocate = true;
    /**
     * Set only by `addCinemaMarker`. It stays null when `latLngText` is empty, and
     * `showInfoWindow` then returns early, so no route button exists. The route end and every
     * navigation intent read this value.
     */
    private LatLng latLng;
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Built once in `showInfoWindow` and shown again by marker taps and by the route callback,
     * because the route button's `baiduMap.clear()` removes it from the map.
     */
    protected InfoWindow infoWindow;
    private Button routeButton; // 显示路线按钮
    private RoutePlanSearch routePlanSearch;

    /**
     * Current mode cycled by `switchLocationMode`; starting at NORMAL makes the first tap switch
     * to following.
     */
    private MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;

    /**
     * Created with the activity, shared by the cinema marker, and recycled in `onDestroy`.
     */
    BitmapDescriptor endMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end);

    @Override
    public int getLayoutResID() {
        return R.layout.activity_cinema_map;
    }


    @Override
    public void initView() {
        // Puts this activity on the AppManager stack so the `finishActivity` calls in
        // `onBackPressed` and `onClick` can remove it again.
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(TAG, "activity size = " + AppManager.getActivityStack().size());
        // 初始化Header
        initHeader();
        mapView = findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        // This is the only place `baiduMap` is assigned; `initData`, the location listener and
        // `onDestroy` all depend on it being non-null.
        baiduMap = mapView.getMap();
        myPositionButton = findViewById(R.id.location_my_position);
        myPositionButton.setOnClickListener(this);
        mapStyleButton = findViewById(R.id.map_style);
        mapStyleButton.setOnClickListener(this);
    }

    /**
     * Splits `latLngText` at the first comma, e.g. "31.23,121.47" gives lat 31.23 and lng 121.47.
     * A text without a comma makes `substring(0, -1)` throw. Any parse failure leaves both values
     * at 0, so a marker is still added, at 0,0. Nothing is added when the text is empty.
     */
    private void showCinemaMarker() {
        if (!FormatUtil.isEmpty(latLngText)) {
            double lat = 0;
            double lng = 0;
            try {
                // 得到纬度和经度
                lat = Double.parseDouble(latLngText.substring(0, latLngText.indexOf(",")));
                lng = Double.parseDouble(latLngText.substring(latLngText.indexOf(",") + 1));
            } catch (Exception e) {
                lat = 0;
            }
            addCinemaMarker(lat, lng, cinemaName, true);
        }
    }

    /**
     * Reassigned by the dialog's OK handler for each choice. If building a URI throws, it keeps
     * whatever it held before, initially an empty Intent.
     */
    private Intent navIntent = new Intent();

    /**
     * Creates a fresh search object, attaches the result listener and then issues the first
     * driving search. The listener must be set before `searchDrivingRoute`, or the result would
     * have nowhere to go.
     */
    private void startRouteSearch() {
        // 初始化搜索模块，注册事件监听
        routePlanSearch = RoutePlanSearch.newInstance();
        // 经纬度
        float latitude = ShareUtil.getFloat(this, "latitude", 0.0F);
        float longitude = ShareUtil.getFloat(this, "longitude", 0.0F);
        // The start point comes from the coordinates saved under "latitude"/"longitude" in
        // ShareUtil, not from this screen's location client. With nothing saved, both default to
        // 0. The end point is the cinema's `latLng`.
        final PlanNode start = PlanNode.withLocation(new LatLng(latitude, longitude));
        final PlanNode end = PlanNode.withLocation(latLng);
        // 设置路线监听
        OnGetRoutePlanResultListener routePlanResultListener = new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {}

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {}

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {}

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {}

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {}

            // Shows the info window again first, because the button tap cleared the map before
            // searching. An ambiguous address returns silently. An unfinished permission check
            // repeats the same search, which calls back here again. Success draws the route. Any
            // other outcome shows a "no result" toast.
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                baiduMap.showInfoWindow(infoWindow);
                // 提示用户输入更详细的信息以便检索
                if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    return;
                } else if (drivingRouteResult.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    // 重新发起驾车路线检索
                    searchDrivingRoute(start, end);
                    return;
                } else if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        CinemaRouteOverlay overlay = new CinemaRouteOverlay(baiduMap);
                        // Replaces `markerClickListener`, so once a route is drawn, marker taps go
                        // to the overlay instead of reopening the info window.
                        baiduMap.setOnMarkerClickListener(overlay);
                        // Only the first of the returned route lines is drawn.
                        overlay.setData(drivingRouteResult.getRouteLines().get(0));
                        overlay.addToMap();
                        // `zoomToSpan` fits the whole route into view, and the following animation
                        // then recenters on the cinema at that zoom.
                        overlay.zoomToSpan();
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
                        baiduMap.animateMapStatus(mapStatusUpdate);
                    }
                    return;
                } else {
                    Toast.makeText(CinemaMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                }
            }
        };
        routePlanSearch.setOnGetRoutePlanResultListener(routePlanResultListener);

        searchDrivingRoute(start, end);
    }

    /**
     * Shared by the first search and the retry in the result callback. It needs `routePlanSearch`
     * already created with its listener, which `startRouteSearch` ensures.
     */
    private void searchDrivingRoute(final PlanNode start, final PlanNode end) {
        routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(start).to(end));
    }

    // 添加影院Marker
    private void addCinemaMarker(double lat, double lng, String name, boolean isMoveTo) {
        // Overwrites `latLng`, which `showInfoWindow`, the route end and the navigation intents
        // all read afterwards. A z-index of 9 keeps the marker above lower overlays.
        latLng = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(endMarkerIcon)
                .zIndex(9).draggable(true);
        Marker endMarker = (Marker) baiduMap.addOverlay(markerOptions);
        endMarker.setTitle(name);
        if (isMoveTo) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    /**
     * The order matters. The map type and zoom 14 are set, the location layer is enabled and the
     * client configured but not started (only the my-position button starts it). The marker is
     * placed before the info window because `showInfoWindow` needs the `latLng` it sets.
     */
    @Override
    public void initData() {
        // 获取影院名称和影院地址以及经纬度
        Intent intent = getIntent();
        if (intent != null) {
            cinemaName = intent.getStringExtra("cinemaName");
            cinemaAddress = intent.getStringExtra("cinemaAddress");
            // 地图位置，格式为 纬度,经度
            latLngText = intent.getStringExtra("latlng");
        }
        // 普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 普通地图： BaiduMap.MAP_TYPE_NORMAL
        // 卫星地图： BaiduMap.MAP_TYPE_SATELLITE
        // 缩放级别， 比例尺由小到大，数值由小到大
        float zoomTo = 14.0f;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoomTo);
        baiduMap.setMapStatus(mapStatusUpdate);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 定位初始化
        initLocation();
        // Registered before any route exists; a successful route search later replaces it with the
        // overlay.
        baiduMap.setOnMarkerClickListener(markerClickListener);
        showCinemaMarker();
        showInfoWindow();
    }

    /**
     * Any marker tap shows the cinema info window. Returning true marks the tap as handled.
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            baiduMap.showInfoWindow(infoWindow);
            return true;
        }
    };

    /**
     * 初始化
     */
    private void initHeader() {
        // The header fields are declared outside this class. Both the back layout and the back
        // button go to the same branch in `onClick`.
        headerTitle = findViewById(R.id.header_title);
        headerTitle.setText("影院地图");
        leftBackLayout = findViewById(R.id.left_back_layout);
        leftBackLayout.setOnClickListener(this);
        backButton = findViewById(R.id.back_bt);
        setBackIcon(R.drawable.ic_back_btn_press);
        backButton.setOnClickListener(this);
    }

    /**
     * 设置返回ICon
     */
    private void setBackIcon(int resid) {
        // `setCompoundDrawables` draws with the drawable's own bounds, so they are set to the
        // intrinsic minimum size first. Without them, the icon would have zero size and not
        // appear.
        Drawable d = getResources().getDrawable(resid);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        backButton.setCompoundDrawables(d, null, null, null);
    }

    /**
     * Only configures and registers the listener; `requestMyLocation` starts the client. The
     * "bd09ll" coordinate type matches the map's coordinate system. The scan span 1000*60*2 =
     * 120000 ms asks for a periodic fix every two minutes. Address and location-description data
     * are requested, and the listener logs them.
     */
    public void initLocation() {
        //初始化locationClient
        try {
            locationClient = new LocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置定位的相关配置
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 定位请求间隔
        option.setScanSpan(1000 * 60 * 2);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        // 返回的地址信息是否含有语义化信息
        option.setIsNeedLocationDescribe(true);
        locationClient.setLocOption(option);
        locationListener = new LocationListener();
        locationClient.registerLocationListener(locationListener);
    }

    @Override
    protected void xWalkViewGoBack() {


    }

    @Override
    public void onBackPressed() {
        // Back goes through AppManager so the stack drops this activity as well as finishing
        // it.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void loadUrl(String url) {


    }

    @Override
    public void initListener() {


    }

    /**
     * Dispatches by view id: the two back controls close via AppManager, my-position asks for a
     * fix, and map-style cycles the location mode.
     */
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.left_back_layout || vId == R.id.back_bt) {
            AppManager.getAppManager().finishActivity(this);
        } else if (vId == R.id.location_my_position) {
            // 我的位置
            requestMyLocation();
        } else if (vId == R.id.map_style) {
            switchLocationMode();
        }
    }

    /**
     * 请求我的位置
     */
    private void requestMyLocation() {
        // `start` must precede `requestLocation`. Results arrive asynchronously in
        // `LocationListener` rather than being returned here.
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * 切换地图模式
     */
    private void switchLocationMode() {
        // Cycles NORMAL → FOLLOWING → COMPASS → NORMAL, and the button text names the mode just
        // entered. Each step rebuilds the configuration with direction display on and a null
        // custom icon, which keeps the default my-location marker.
        switch (locationMode) {
        case NORMAL:
            mapStyleButton.setText("跟随");
            locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
            break;
        case COMPASS:
            mapStyleButton.setText("普通");
            locationMode = MyLocationConfiguration.LocationMode.NORMAL;
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
            break;
        case FOLLOWING:
            mapStyleButton.setText("罗盘");
            locationMode = MyLocationConfiguration.LocationMode.COMPASS;
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
            break;
        default:
            break;
        }
    }

    /**
     * Inflates the name/address view and anchors it at the cinema's `latLng`. The route button
     * works in two stages using its own label as state: the first tap switches the label to
     * "导航->", clears the map and searches a route; a later tap opens the navigation chooser.
     */
    private void showInfoWindow() {
        if (latLng == null) {
            return;
        }
        // 创建一个View，用来表示InfoWindow显示的内容
        View windowView = LayoutInflater.from(this).inflate(R.layout.include_map_window_layout, null);
        TextView cinemaNameTextView = windowView.findViewById(R.id.tv_cinema_name_map);
        TextView cinemaAddressTextView = windowView.findViewById(R.id.tv_cinema_adress_map);
        routeButton = windowView.findViewById(R.id.bt_cinema_route_map);
        cinemaNameTextView.setText(cinemaName);
        cinemaAddressTextView.setText(cinemaAddress);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开启导航
                if ("导航->".equals(routeButton.getText())) {
                    showNavigationApps();
                } else {
                    routeButton.setText("导航->");
                    // Clearing removes the cinema marker and the info window as well; the route
                    // overlay draws its own terminal marker, and the result callback reopens the
                    // window.
                    baiduMap.clear();
                    startRouteSearch();
                }
            }
        });
        infoWindow = new InfoWindow(windowView, latLng, -67);
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * Kept across dialog showings, while `navList` is rebuilt each time; the index is read back
     * through that fresh list when OK is pressed.
     */
    private int selectedNavIndex = 0;

    /**
     * Lists only the map apps whose packages `MobileUtil` reports as available, in a fixed order.
     * For example, if only the second and third are installed, the list has two entries and index
     * 0 selects the second app. The dialog cannot be cancelled by tapping outside it; the user
     * must press OK or Cancel.
     */
    private void showNavigationApps() {
        // Returns without showing the dialog while AppManager reports this activity as finishing.
        if (AppManager.getAppManager().isFinish(this)) {
            return;
        }
        final List<String> navList = new ArrayList<String>();
        if (MobileUtil.isAvailable(this, "com.baidu.BaiduMap")) {
            navList.add("百度地图");
        }
        if (MobileUtil.isAvailable(this, "com.autonavi.minimap")) {
            navList.add("高德地图");
        }
        if (MobileUtil.isAvailable(this, "com.google.android.apps.maps")) {
            navList.add("谷歌地图");
        }
        if (navList.size() > 0) {
            String[] navApps = new String[navList.size()];
            for (int i = 0, len = navList.size(); i < len; i++) {
                navApps[i] = navList.get(i);
            }
            new AlertDialog.Builder(this).setCancelable(false).setTitle("请选择一种导航应用")
                    .setSingleChoiceItems(navApps, selectedNavIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedNavIndex = which;
                        }
                    }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedApp = navList.get(selectedNavIndex);
                            switch (selectedApp) {
                            case "百度地图":
                                try {
                                    // This branch passes `latLng` in the map's own bd09
                                    // coordinates inside an intent: URI, while the other two
                                    // branches first convert to GCJ-02 through
                                    // CoordinateConverterUtil.
                                    navIntent = Intent
                                            .getIntent("intent://map/direction?" + "destination" + "=latlng:"
                                                    + latLng.latitude + "," + latLng.longitude + "|name:" + "我的目的地"
                                                    + "&mode=driving&" + "src=examplecorp|示例应用" + "#Intent;"
                                                    + "scheme=bdapp;package=com.baidu.BaiduMap;end");
                                } catch (URISyntaxException e) {
                                    LogUtil.i("intent", e.getMessage());
                                }
                                break;
                            case "高德地图":
                                try {
                                    // 坐标转换
                                    LatLng desGcjLatLng = CoordinateConverterUtil.bd09_To_Gcj02(latLng.latitude, latLng.longitude);
                                    navIntent = Intent.getIntent("androidamap://viewMap?" + "sourceApplication="
                                            + "exampleapp" + "&poiname=" + Uri.encode(cinemaName) + "&lat=" + desGcjLatLng.latitude
                                            + "&lon=" + desGcjLatLng.longitude);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "谷歌地图":
                                // 坐标转换
                                LatLng latLngGoogle = CoordinateConverterUtil.bd09_To_Gcj02(latLng.latitude, latLng.longitude);
                                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latLngGoogle.latitude + ","
                                        + latLngGoogle.longitude + ", + Sydney +Australia");
                                navIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                navIntent.setPackage("com.google.android.apps.maps");
                                break;
                            default:
                                break;
                            }
                            // Launches whatever `navIntent` holds after the switch, including a
                            // value left from an earlier choice if this choice's URI parsing
                            // threw.
                            startActivity(navIntent);
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            // Reached when none of the checked packages are available, so no chooser is shown.
            DialogUtil.showToastMsg(this, "暂未检测到相关地图应用,请先去下载一个吧");
        }
    }

    /**
     * 驾车路线图层重写
     */
    private class CinemaRouteOverlay extends DrivingRouteOverlay {
        public CinemaRouteOverlay(BaiduMap baiduMap) {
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
        public boolean onRouteNodeClick(int index) {
            return true;
        }
    }

    // 定位结果监听
    public class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Location callbacks can arrive without data or after the map view is gone, and both
            // cases are ignored.
            if (location == null || mapView == null) {
                return;
            }
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 设置定位数据的精度信息
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            if (baiduMap != null && locationData != null) {
                try {
                    baiduMap.setMyLocationData(locationData);
                    if (isFirstLocate) {
                        isFirstLocate = false;
                        // 使用经纬度设置地图中心点
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(location
                                .getLatitude(), location.getLongitude()));
                        baiduMap.animateMapStatus(mapStatusUpdate);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "catch exception:" + e.toString());
                }
            }
            LogUtil.i(TAG, "Country:" + location.getCountry());
            LogUtil.i(TAG, "City:" + location.getCity());
            StringBuffer sb = new StringBuffer(256);
            sb.append("Address:" + location.getAddress());
            sb.append("\nAddrStr:" + location.getAddrStr());
            sb.append("\nStreet:" + location.getStreet());
            LogUtil.i(TAG, sb.toString());
        }

        public void handleLocation(BDLocation location) {
        }
    }

    /**
     * MapView has to receive the activity's resume and pause calls to keep its rendering in step
     * with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Releases resources in turn: the map view, the shared end-marker bitmap, the location client
     * and the route search if one was ever created. The map is cleared last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (endMarkerIcon != null) {
            endMarkerIcon.recycle();
        }
        if (locationClient != null) {
            stopLocation();
        }
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        // 清除所有overlay
        baiduMap.clear();
    }

    /**
     * Unregisters the listener before stopping, so no further fixes reach a listener whose map is
     * being torn down. Safe to call when the client was never created.
     */
    public void stopLocation() {
        LogUtil.i(TAG, "stopLocation");
        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient.stop();
        }
    }
}

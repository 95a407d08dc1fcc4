/*
 * Hosts the app's four-tab main screen: it builds a FragmentTabHost with home, mall, activity and
 * my fragments and routes incoming intents and activity results to a tab by matching a string tag.
 * Back presses go to the current fragment first and otherwise need a double press to exit. On
 * start it picks a guide screen or a welcome screen using stored launch and version counters. It
 * also fetches remote tab icons, saves eight images to the app cache, and swaps each tab's icon
 * for a state selector once all eight are counted. It shows per-tab unread markers and gates
 * location lookups behind a permission prompt and a fifteen-minute cache window.
 */
package cn.ellator.film.xflh.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ellator.film.xflh.AppManager;
import cn.ellator.film.xflh.Interface.ShowRedDotInterface;
import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.bean.data.TabImages;
import cn.ellator.film.xflh.fragment.ActivitysFragment;
import cn.ellator.film.xflh.fragment.BaseFragment;
import cn.ellator.film.xflh.fragment.HomeAppFragment;
import cn.ellator.film.xflh.fragment.MallFragment;
import cn.ellator.film.xflh.fragment.MyFragment;
import cn.ellator.film.xflh.imageload.ImageLoader;
import cn.ellator.film.xflh.location.LocationListener;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.DialogUtil;
import cn.ellator.film.xflh.utils.FileUtil;
import cn.ellator.film.xflh.utils.FormatUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.PermissionUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.VersionUtil;
import cn.ellator.film.xflh.utils.XHttpUtil;
import cn.ellator.film.xflh.widget.FragmentTabHost;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.X5WebView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the tab-change listener for its own tab host and as the ShowRedDotInterface that toggles
 * the unread markers.
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, ShowRedDotInterface {
    private final String TAG = "MainActivity";

    public static boolean isFirstPush = false;
    public FragmentTabHost mTabHost;
    private LayoutInflater mLayoutInflater;
    private TextView tv_home, tv_mall, tv_act, tv_my;
    private ImageView iv_home, iv_mall, iv_act, iv_my;
    // Fragment对象
    private Class mFragmentArray[] = {HomeAppFragment.class, MallFragment.class, ActivitysFragment.class, MyFragment.class};
    // 存放图片
    private int mImageArray[] = {R.drawable.selector_tab_home_btn, R.drawable.selector_tab_mall_btn,
            R.drawable.selector_tab_act_btn, R.drawable.selector_tab_my_btn};
    // 存放文字
    private String mTextArray[] = new String[4];
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits the app.
     */
    private long exitTime = 0;
    /**
     * Intent and result extras name a tab with one of these strings, and the position in the array
     * is the tab index, so the order must match mFragmentArray.
     */
    private String[] tags = {"homePage", "mall", "activity", "mine"};
    /**
     * Index of the selected tab; onTabChanged keeps it in sync, and onNewIntent reuses it when the
     * intent names no tab.
     */
    private int mCurrentIndex = 0;//当前tab
    private Animation enterAnimation;

    /**
     * Both arrays take their length from mTextArray, which is four, and initView fills them in tab
     * order.
     */
    private TextView[] mTextViews = new TextView[mTextArray.length];
    private ImageView[] mImageViews = new ImageView[mTextArray.length];

    private TextView msgHomeTextView, msgMallTextView, msgActTextView, msgMyTextView;//tab 消息blink

    /**
     * Handles the delayed message sent by initData: msg.what is the tab to show, and 500 ms later
     * the home tab is selected again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTabHost.setCurrentTab(msg.what);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTabHost.setCurrentTab(0);
                }
            }, 500);
        }
    };
    /**
     * Activity link from the launching intent's url extra, exposed through getActUrl; null when
     * the extra is absent.
     */
    private String actUrl;
    /**
     * Created only on the guide-screen path of initView, so onDestroy checks it for null before
     * destroying it.
     */
    private X5WebView cacheWebView;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_main;
    }

    /**
     * Reselects a tab when the activity receives a new intent, then asks every tab fragment to
     * refresh. If index is empty or matches no tag, mCurrentIndex keeps its earlier value. For
     * example, an intent with index mall sets it to 1, while one with no index reselects whichever
     * tab was last shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String index = intent.getStringExtra("index");//跳转tab
        actUrl = intent.getStringExtra("url");//活动url
        LogUtil.i(TAG, "onNewIntent index = " + index);
        if (!FormatUtil.isEmpty(index)) {
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].equals(index)) {
                    mCurrentIndex = i;
                }
            }
        }
        LogUtil.i(TAG, "onNewIntent mCurrentIndex = " + mCurrentIndex);
        mTabHost.setCurrentTab(mCurrentIndex);
        //刷新页面
        refreshAll();
    }

    /**
     * Picks the starting tab from the launching intent. A matching tag selects that tab directly.
     * With no index, home is shown and a message is queued that switches to tab 3 after 500 ms and
     * back to home 500 ms after that. Uses mTabHost, so initView must have run first.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        String index = intent.getStringExtra("index");
        actUrl = intent.getStringExtra("url");
        if (!FormatUtil.isEmpty(index)) {
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].equals(index)) {
                    mCurrentIndex = i;
                }
            }
            mTabHost.setCurrentTab(mCurrentIndex);
        } else {
            mTabHost.setCurrentTab(0);
            handler.sendEmptyMessageDelayed(3, 500);
        }
        LogUtil.i(TAG, "initData mCurrentIndex = " + mCurrentIndex);
        //下载tab图片
        getTabImages();
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    public String getActUrl() {
        return actUrl;
    }

    @Override
    public void initView() {
        setSwipeBackEnable(false);
        // firstIn counts launches that took the welcome path; oldVerCode is the version code
        // stored when the guide was last shown.
        int firstInstall = ShareUtil.getInt(this, "firstIn", 0);
        int oldVersionCode = ShareUtil.getInt(this, "oldVerCode", 0);
        int newVersionCode = VersionUtil.getVersionCode(this);
        LogUtil.i(TAG, "firstInstall size = " + firstInstall);

        //缓存首页webview&首次启动引导页
        if (firstInstall == 0 || oldVersionCode == 0 || newVersionCode > oldVersionCode) {
            // Guide path, taken when either counter is still 0 or the installed version code is
            // higher than the stored one (e.g. stored 12, installed 13). A web view is created
            // here to load the city page ahead of time, and the new version code is stored.
            cacheWebView = new X5WebView(MainActivity.this);
            cacheWebView.loadUrl(HttpRequest.CHOSE_CITY);
            startActivity(new Intent().setClass(MainActivity.this, UserGuideActivity.class));
            ShareUtil.putInt(this, "oldVerCode", newVersionCode);
        } else {
            // Otherwise the welcome screen opens and the launch counter goes up by one.
            startActivity(new Intent(MainActivity.this, MovieWelcomeActivity.class));
            ShareUtil.putInt(this, "firstIn", firstInstall + 1);
        }

        AppManager.getAppManager().addActivity(this);
        // The options array fills mTextArray and must hold no more than four entries. These titles
        // become the tab spec tags, and the fragment lookups by tag in this class use them too.
        String[] titles = getResources().getStringArray(R.array.options);
        for (int i = 0; i < titles.length; i++) {
            mTextArray[i] = titles[i];
        }

        mLayoutInflater = LayoutInflater.from(this);
        // 实例化TabHost对象，得到TabHost
        mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        // The tab host has to be set up with the fragment manager and container before any tab is
        // added.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.color.transport);
        int count = mFragmentArray.length;
        // Adds one tab per fragment class, tagged with its title and shown with an inflated
        // indicator. mTextArray must already be filled, because both the tag and the indicator
        // read it.
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }

        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.text_open_enter);

        // The lookups below assume exactly four tab indicators, each inflated from tab_item_view
        // with textview, imageview and tv_msg_tip children.
        tv_home = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.textview);
        tv_mall = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.textview);
        tv_act = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.textview);
        tv_my = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.textview);

        iv_home = (ImageView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.imageview);
        iv_mall = (ImageView) mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.imageview);
        iv_act = (ImageView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.imageview);
        iv_my = (ImageView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.imageview);

        mTextViews[0] = tv_home;
        mTextViews[1] = tv_mall;
        mTextViews[2] = tv_act;
        mTextViews[3] = tv_my;

        mImageViews[0] = iv_home;
        mImageViews[1] = iv_mall;
        mImageViews[2] = iv_act;
        mImageViews[3] = iv_my;

        // Unread markers toggled by showRed.
        msgHomeTextView = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tv_msg_tip);
        msgMallTextView = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.tv_msg_tip);
        msgActTextView = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_msg_tip);
        msgMyTextView = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.tv_msg_tip);
    }

    @Override
    public void initListener() {
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * Inflates one tab indicator, setting its icon from the bundled selector drawable and its
     * label from mTextArray at the same index.
     */
    private View getTabItemView(int index) {
        View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageDrawable(getResources().getDrawable(mImageArray[index]));

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextArray[index]);

        return view;
    }

    /**
     * Builds an icon selector from two image files: the press image for the checked, pressed or
     * selected state, and the normal image otherwise. A StateListDrawable uses the first entry
     * whose states match, and an empty state set matches everything, so the normal entry has to be
     * added last. Drawable.createFromPath returns null for a file it cannot decode.
     */
    private StateListDrawable createDrawableSelector(String normal, String press) {

        Drawable dp = Drawable.createFromPath(press);
        Drawable dn = Drawable.createFromPath(normal);

        StateListDrawable sd = new StateListDrawable();

        // push press
        sd.addState(new int[]{android.R.attr.state_checked}, dp);
        sd.addState(new int[]{android.R.attr.state_pressed}, dp);
        sd.addState(new int[]{android.R.attr.state_selected}, dp);

        // normal
        sd.addState(new int[]{}, dn);
        return sd;
    }

    /*
       * 显示tab消息未读
       */
    @Override
    public boolean showRed(int tabIndex, boolean show) {
        // Returns the requested show flag; an index outside 0 to 3 changes no marker but still
        // returns it.
        if (show) {
            switch (tabIndex) {
                case 0:
                    msgHomeTextView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    msgMallTextView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    msgActTextView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    msgMyTextView.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        } else {
            switch (tabIndex) {
                case 0:
                    msgHomeTextView.setVisibility(View.GONE);
                    break;
                case 1:
                    msgMallTextView.setVisibility(View.GONE);
                    break;
                case 2:
                    msgActTextView.setVisibility(View.GONE);
                    break;
                case 3:
                    msgMyTextView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }

    }

    /**
     * 处理back事件：当前Fragment可返回则返回，否则两次点击退出
     */
    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "onBackPressed");
        // The current tab tag is used as a fragment tag, matching the title-based tags given to
        // the tab specs.
        String tag = mTabHost.getCurrentTabTag();
        LogUtil.i(TAG, "tag = " + tag);
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.canGoBack()) {
            fragment.goBack();
        } else {
            // Outside the 2000 ms window, the toast is shown and the window restarts; inside it,
            // the app exits. For example, presses at 10000 and 11500 ms differ by 1500, so the
            // second exits, while a press at 12500 would only show the toast again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                DialogUtil.showToastMsg(MainActivity.this, getString(R.string.exitsystem));
                exitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().AppExit(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode);
        // Only cancelled results that carry data switch tabs. A missing or unknown index extra
        // leaves index at 0, so the home tab is shown.
        if (resultCode == RESULT_CANCELED && data != null) {
            int index = 0;
            String tag = data.getStringExtra("index");
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].equals(tag)) {
                    index = i;
                }
            }
            LogUtil.i(TAG, "index = " + index + "tag = " + tag);
            switch (index) {
                case 0:
                    LogUtil.i(TAG, "back home");
                    mTabHost.setCurrentTab(index);
                    break;
                case 1:
                    LogUtil.i(TAG, "back mall");
                    mTabHost.setCurrentTab(index);
                    break;
                case 2:
                    LogUtil.i(TAG, "bakc find");
                    mTabHost.setCurrentTab(index);
                    break;
                case 3:
                    LogUtil.i(TAG, "back my");
                    mTabHost.setCurrentTab(index);
                    break;
                default:
                    mTabHost.setCurrentTab(0);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    * 初始化定位
    */
    @AfterPermissionGranted(10004)
    public void initLocationPermission() {
        // EasyPermissions calls this method again once request 10004 is granted, so the granted
        // branch below then runs.
        LogUtil.i(TAG, "initLocationPermission:");
        if (PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //当前时间
            long curTime = System.currentTimeMillis();
            long locationTime = ShareUtil.getLong(XfkApplicationLike.getContext(), "locationTime", 0);
            // 计算时间差（分钟）,两次间隔为距离缓存数据时间
            long minutes = (curTime - locationTime) / (1000 * 60);
            // A stored location younger than 15 minutes is reused and no new lookup starts.
            // Minutes are whole because of integer division: 14 min 59 s since the stored time
            // gives 14 and reuses it, while exactly 15 reloads. A stored time of 0 means none and
            // also reloads.
            if (locationTime > 0 && minutes < 15) {
                LogUtil.i(TAG, "last time location info");//上次的信息
                ShareUtil.getString(XfkApplicationLike.getContext(), "locationCityName", "");
                ShareUtil.getString(XfkApplicationLike.getContext(), "locationCityNo", "");
                ShareUtil.getString(XfkApplicationLike.getContext(), "locationPAreaNo", "");
                ShareUtil.getString(XfkApplicationLike.getContext(), "locationAddress", "");
            } else {
                LogUtil.i(TAG, "reload location");//重新加载
                // Starts the lookup on the UI thread. A non-empty city name makes the home
                // fragment, found by the first tab title, update its city.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MapLocationUtils.getLocationApi(new LocationListener() {
                            @Override
                            public void locationString(String cityName) {
                                //找到当前定位地址成功
                                if (TextUtils.isEmpty(cityName)) {
                                    LogUtil.i(TAG, "location cityName is empty");
                                } else {
                                    LogUtil.i(TAG, "location cityName=" + cityName);
                                    HomeAppFragment fragment = (HomeAppFragment) getSupportFragmentManager().findFragmentByTag(mTextArray[0]);
                                    fragment.setLocationCity();
                                }
                            }

                            @Override
                            public void locationObject(JSONObject cityInfo) {
                            }
                        }, 0).startLocation();
                    }
                });
            }
        } else {
            //还没授权，弹提示框申请
            if (ShareUtil.getBoolean(MainActivity.this, "firstLocation", true)) {
                // Shown only while firstLocation is still true. Confirming clears the flag and
                // requests the permission; cancelling clears it and sets the home fragment's
                // default city. Later calls skip the dialog and request the permission directly.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("申请获取地理位置信息权限");
                builder.setMessage("为便于推荐离您最近的影院，我们需要申请获取地理位置信息权限");
                builder.setPositiveButton("确定", (dialog, which) -> {
                    ShareUtil.putBoolean(MainActivity.this, "firstLocation", false);
                    //展示系统的权限申请提示框
                    EasyPermissions.requestPermissions(
                            MainActivity.this,
                            TextUtil.getString(R.string.dialog_make_location),
                            10004, Manifest.permission.ACCESS_FINE_LOCATION);
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    ShareUtil.putBoolean(MainActivity.this, "firstLocation", false);
                    HomeAppFragment fragment = (HomeAppFragment) getSupportFragmentManager().findFragmentByTag(mTextArray[0]);
                    fragment.setDefaultCity();
                });
                builder.create().show();
            } else {
                //展示系统的权限申请提示框
                EasyPermissions.requestPermissions(
                        MainActivity.this,
                        TextUtil.getString(R.string.dialog_make_location),
                        10004, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the preloaded web view, which exists only if initView took the guide path.
        if (cacheWebView != null) {
            cacheWebView.destroyX5WebView();
        }
        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tabId) {
        LogUtil.i(TAG, "onTabChanged s= " + tabId);
        // Reads the index from the tab host rather than the tag. Tabs 0 to 2 get a light status
        // bar with colour 0, and tab 3 gets the transparent treatment from
        // setTransparentForImageViewInFragment.
        mCurrentIndex = mTabHost.getCurrentTab();
        switch (mCurrentIndex) {
            case 0:
            case 1:
            case 2:
                StatusBarUtil.setColor(this, 0, 0);
                StatusBarUtil.setLightMode(this);
                break;
            case 3:
                StatusBarUtil.setTransparentForImageViewInFragment(this, null);
                break;
        }
        LogUtil.i(TAG, "mCurrentIndex = " + mCurrentIndex);
    }

    //开始下载图片
    private void getTabImages() {
        // Posts to the skin endpoint with no parameters. On success it downloads each unselected
        // icon as tabImg{i}_normal and each selected icon as tabImg{i}_press. Errors are only
        // logged, leaving the bundled icons in place.
        XHttpUtil.doPost(HttpRequest.SKIN, null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "onSuccess getSkin = " + result);
                Gson gson = new Gson();
                TabImages data = gson.fromJson(result, TabImages.class);
                List<TabImages.DataBean.AndroidBean.UnseletetedImagesBeanX> unselectedList = data.getData().getAndroid().getUnseletetedImages();
                List<TabImages.DataBean.AndroidBean.SelectedImagesBeanX> selectedList = data.getData().getAndroid().getSelectedImages();
                for (int i = 0; i < unselectedList.size(); i++) {
                    loadTabImages(unselectedList.get(i).getUrl(), "tabImg" + i + "_normal");
                }
                for (int i = 0; i < selectedList.size(); i++) {
                    loadTabImages(selectedList.get(i).getUrl(), "tabImg" + i + "_press");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(TAG, "onError getSkin = " + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //下载tab图片
    private int loadCounts;
    /**
     * Set when a press image is missing at the moment the eighth download is counted in onCache.
     */
    private boolean restartLoad;

    /**
     * Downloads one icon and copies it to the app image cache as imgName plus .jpg. Every callback
     * shares loadCounts, which only ever increases. When it reaches exactly 8, as with four normal
     * and four press icons, each tab whose press file exists gets a selector built from its two
     * cached files. If fewer than eight downloads are counted, the icons are never applied.
     */
    private void loadTabImages(String url, String imgName) {
        LogUtil.i(TAG, "XHttpUtil loadTabImages url = " + url + ", imgName = " + imgName);
        ImageLoader.imageLoadFile(url, R.drawable.ic_home_normal, new Callback.CacheCallback<File>() {
            // onCache and onSuccess can both fire for one image; it counts once.
            private boolean counted;

            @Override
            public boolean onCache(File result) {
                // Marks this image as counted so onSuccess does not count it a second time.
                counted = true;
                loadCounts++;
                LogUtil.i(TAG, "XUtil缓存路径" + 1 + "onCache" + loadCounts + "：" + result.getAbsolutePath());
                File f = new File(FileUtil.getAppImgCachePath() + File.separator + imgName + ".jpg");
                // A cached download is copied only if the target file does not exist yet.
                if (!f.exists()) {
                    LogUtil.i(TAG, "XUtil再次复制文件是否成功：" + imgCopy(result, imgName));
                }
                //第一个8个结束
                if (loadCounts == 8) {
                    for (int i = 0; i < 4; i++) {
                        File fp = new File(FileUtil.getAppImgCachePath() + File.separator + "tabImg" + i + "_press.jpg");
                        if (fp.exists()) {//检查文件是否存在
                            mImageViews[i].setImageDrawable(createDrawableSelector(FileUtil.getAppImgCachePath() + File.separator + "tabImg" + i + "_normal.jpg", FileUtil.getAppImgCachePath() + File.separator + "tabImg" + i + "_press.jpg"));
                            LogUtil.i(TAG, "XUtil缓存路径" + 1 + "onCache" + " 设置成功 " + FileUtil.getAppImgCachePath() + File.separator + "tabImg" + i + "_press.jpg");
                        } else {
                            //文件不存在，标记需重新加载
                            restartLoad = true;
                        }
                    }
                }
                // Returning false lets onSuccess fire for the same image as well.
                return false; // true: 不会回调onSuccess, 并且返回的result为null
            }

            @Override
            public void onSuccess(File result) {
                // Counts the image only if onCache has not already done so; the file is copied
                // again either way.
                if (!counted) {
                    loadCounts++;
                }
                LogUtil.i(TAG, "XUtil缓存路径" + 1 + "onSuccess" + loadCounts + "：" + result.getAbsolutePath());
                LogUtil.i(TAG, "XUtil缓存路径文件：" + FileUtil.getAppImgCachePath() + File.separator + imgName + ".jpg");
                LogUtil.i(TAG, "XUtil复制文件是否成功：" + imgCopy(result, imgName));
                //第一次8个结束
                if (loadCounts == 8) {
                    for (int i = 0; i < 4; i++) {
                        File fp = new File(FileUtil.getAppImgCachePath() + File.separator + "tabImg" + i + "_press.jpg");
                        // Only the press file is checked here, and a missing one is skipped
                        // without setting restartLoad.
                        if (fp.exists()) {
                            mImageViews[i].setImageDrawable(createDrawableSelector(FileUtil.getAppImgCachePath() + File.separator + "tabImg" + i + "_normal.jpg", FileUtil.getAppImgCachePath() + File.separator + "tabImg" + i + "_press.jpg"));
                            LogUtil.i(TAG, "XUtil缓存路径" + 1 + "onSuccess" + " 设置成功 " + i);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Copies a downloaded file to the cache path that the selector code later reads, returning
     * whether the copy succeeded.
     */
    private boolean imgCopy(File file, String imgName) {
        return org.xutils.common.util.FileUtil.copy(file.getAbsolutePath(), FileUtil.getAppImgCachePath() + File.separator + imgName + ".jpg");
    }

    // 刷新所有tab页面
    public void refreshAll() {
        // Finds each fragment by its title tag; a tab whose fragment has not been created yet
        // returns null and is skipped.
        for (int i = 0; i < mTextArray.length; i++) {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(mTextArray[i]);
            if (fragment != null) {
                fragment.refreshNotify();
            }
        }
    }
}

/*
 * Lets the user pick which server environment the app talks to before the main screen opens.
 * initView makes the status bar transparent and shows a non-cancelable single-choice dialog filled
 * from the change_env string array, and the list listener records the picked index in
 * mSingleChoiceID. Pressing OK rewrites the static endpoint and key fields of HttpRequest for that
 * index, then launch starts MainActivity and finishes this screen. Pressing Cancel launches
 * without writing any field. Because those fields are static, other code that reads HttpRequest
 * afterwards in the same process gets the values written here.
 */
package cn.ellator.film.xflh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.XfkApplicationLike;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.DeviceUtil;
import cn.ellator.film.xflh.utils.LogUtil;
import cn.ellator.film.xflh.utils.ShareUtil;
import cn.ellator.film.xflh.utils.StatusBarUtil;

import me.jessyan.autosize.internal.CancelAdapt;

/**配置环境
 */
public class SelectActivity extends BaseActivity implements CancelAdapt{
    /**
     * Dialog id passed to createDialog and the only id its switch sets up. Any other id skips the
     * setup, and the builder, already marked non-cancelable, then shows a dialog with no title,
     * items or buttons.
     */
    private static final int DIALOG_SETTING = 1;
    /** 被选中的id */
    private int mSingleChoiceID = 0;
    @Override
    public int getLayoutResID() {
        return R.layout.actiity_select;
    }

    /**
     * No view listeners are wired here; the screen's only click handling is in the dialog
     * listeners built in createDialog.
     */
    @Override
    public void initListener() {

    }

    /**
     * Back finishes this activity without calling launch, so MainActivity is not started from here
     * and HttpRequest keeps its current values. The overridden finish still plays the fade
     * transition.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void initView() {
        // Makes the status bar transparent through StatusBarUtil before the dialog appears over
        // the screen.
        StatusBarUtil.setTransparent(SelectActivity.this);
        // The dialog is shown as soon as the view is set up, so an environment has to be chosen,
        // or skipped with Cancel, before the app moves on.
        createDialog(DIALOG_SETTING);
    }

    @Override
    public void initData() {
        // Shows, as a long toast, the boolean that ShareUtil reads under the IsDevelopmentDevice
        // key, with false used when nothing is stored, so the flag is visible while choosing.
        Toast.makeText(SelectActivity.this, "bugly isDev:" + ShareUtil.getBoolean(XfkApplicationLike.getContext(), "IsDevelopmentDevice", false), Toast.LENGTH_LONG).show();
    }

    /**
     * Static, so it is shared by every instance of this activity. Each call to createDialog
     * replaces it with the change_env array loaded from resources before the builder reads it.
     */
    private static String[] mItems;  // 单选数据

    /**
     * Builds and shows the dialog for the given id. The selection state lives in mSingleChoiceID,
     * which the list listener writes and the OK listener reads when the button is pressed.
     */
    public void createDialog(final int dialogId) {
        mItems = getResources().getStringArray(R.array.change_env);  // 单选数据

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so touching outside or pressing back does not dismiss it. The dialog
        // closes only through OK or Cancel, and both of them end in launch.
        builder.setCancelable(false);
        switch (dialogId) {
            case DIALOG_SETTING:
                // Reset to 0 so it matches the item preselected below. Without the reset, an index
                // left over from an earlier dialog would be applied when OK is pressed without
                // touching the list.
                mSingleChoiceID = 0;

                builder.setTitle("Please select the environment"); // title
                // Position 0 starts checked, so pressing OK without changing the choice applies
                // the case 0 settings in the OK listener.
                builder.setSingleChoiceItems(mItems, 0, // 选中第一项
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped item's position in mItems, so the cases in
                                // the OK listener depend on the order of entries in the change_env
                                // array. Reordering that array changes which settings each label
                                // applies.
                                mSingleChoiceID = which;
                            }
                        });

                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Logs the applied index at info level under the tag BaseActivity.
                                LogUtil.i("BaseActivity", "mSingleChoiceID = " + mSingleChoiceID);
                                // Query suffix holding the device id and its AES-encrypted form
                                // from DeviceUtil. It is built at click time and appended only to
                                // SIGN_IN in each case.
                                String params = "&appOnlyFlag=" + DeviceUtil.getDeviceInfoId(XfkApplicationLike.getContext()) + "&appOnlyEncrypt=" + DeviceUtil.getDeviceInfoIdAes(XfkApplicationLike.getContext());
                                // Each case writes one environment's set of HttpRequest fields.
                                // Base values must be assigned before the fields built from them,
                                // because each concatenation copies the value as it is at that
                                // moment. For example, in case 4 HOME_URL is set first, so
                                // AREA_COOKIE becomes HOME_URL followed by r=default/areanocookie.
                                // Swapping those lines would bake the previous environment's base
                                // into the new URL.
                                switch (mSingleChoiceID) {
                                    // Cases 5, 4 and 1 set FLAG_ENV to T and take their four key
                                    // values from the string resources named with the t_ prefix.
                                    case 5:
                                        HttpRequest.FLAG_ENV = "T";
                                        HttpRequest.IN_OUT_CHANGE = "";
                                        HttpRequest.HOME_URL = "http://172.16.10.161:30085/index.php?";
                                        HttpRequest.BUY_TICKET_URL = "";
                                        HttpRequest.ACT_URL = "http://172.16.10.161:30085/index.php?r=find/index";
                                        HttpRequest.MALL_URL = "http://172.16.10.18/shop4.2/frontend/web/index.php";
                                        HttpRequest.MINE_URL = "http://172.16.10.161:30085/index.php?r=usermenu/mymenu";
                                        HttpRequest.AREA_COOKIE = HttpRequest.HOME_URL + "r=default/areanocookie";
                                        HttpRequest.CHOSE_CITY = HttpRequest.HOME_URL + "r=default/city";
                                        // SIGN_IN is the only URL with the device params appended.
                                        // FILM_DETAIL, CINEMA_LIST and SCHEDULE_LIST keep
                                        // positional %n$s placeholders, to be filled in later with
                                        // values such as film, area and cinema numbers, in the
                                        // order the numbers give.
                                        HttpRequest.SIGN_IN = HttpRequest.HOME_URL + "r=signin/index" + params;
                                        HttpRequest.FILM_DETAIL = HttpRequest.HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
                                        HttpRequest.CINEMA_LIST = HttpRequest.HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";
                                        HttpRequest.SCHEDULE_LIST = HttpRequest.HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";
                                        HttpRequest.SHOP_CART = "http://172.16.10.161:30085/index.php?r=cart/index&_target=blank";
                                        HttpRequest.SHOP_ORDER = "http://172.16.10.161:30085/index.php?r=order/list&_target=blank";
                                        HttpRequest.SKIN = "http://172.16.10.161:30085/index.php?r=default/getskin";

//                                        Login
                                        HttpRequest.HTTP_USER_LOGIN_ADDRESS = "http://192.168.25.133:8657/API/ApiDoing.aspx";
                                        // Key values are read from string resources rather than
                                        // written as literals; the resource prefix is chosen to
                                        // match the environment's login and data addresses.
                                        HttpRequest.USER_KEY_VALUE = getResources().getString(R.string.t_user_app_key);
                                        HttpRequest.USER_KEY = getResources().getString(R.string.t_user_key);
                                        HttpRequest.HTTP_DATA_ADDRESS = "http://192.168.25.133:8021/Interface/MobileInterface.ashx";
                                        HttpRequest.KEY = getResources().getString(R.string.t_key);
                                        HttpRequest.APP_KEY_VALUE = getResources().getString(R.string.t_app_key);
                                        break;
                                    case 4:
                                        HttpRequest.FLAG_ENV = "T";
                                        HttpRequest.IN_OUT_CHANGE = "";
                                        HttpRequest.HOME_URL = "https://testxfkapp.ticketco.example/xflhapp/web/index.php?";
                                        // Unlike case 5, the page URLs here are built from
                                        // HOME_URL, so they follow it if the base line is changed.
                                        HttpRequest.BUY_TICKET_URL = HttpRequest.HOME_URL + "r=film/isplay";
                                        HttpRequest.ACT_URL = HttpRequest.HOME_URL +"r=find/index";
                                        HttpRequest.MALL_URL = "https://testxfkapp.ticketco.example/jfshop/frontend/web/index.php?r=";
                                        HttpRequest.MINE_URL = HttpRequest.HOME_URL+"r=usermenu/mymenu";
                                        HttpRequest.AREA_COOKIE = HttpRequest.HOME_URL + "r=default/areanocookie";
                                        HttpRequest.CHOSE_CITY = HttpRequest.HOME_URL + "r=default/city";
                                        HttpRequest.SIGN_IN = HttpRequest.HOME_URL + "r=signin/index" + params;
                                        HttpRequest.FILM_DETAIL = HttpRequest.HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
                                        HttpRequest.CINEMA_LIST = HttpRequest.HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";
                                        HttpRequest.SCHEDULE_LIST = HttpRequest.HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";
                                        HttpRequest.SHOP_CART = HttpRequest.IN_NET+"/yspapp/app/web/index.php?r=cart/index&_target=blank";
                                        HttpRequest.SHOP_ORDER = HttpRequest.IN_NET+"/yspapp/app/web/index.php?r=order/list&_target=blank";
                                        HttpRequest.SKIN = "https://testxfkapp.ticketco.example/xflhapp/web/index.php?r=default/getskin";

//                                        Login
                                        HttpRequest.HTTP_USER_LOGIN_ADDRESS = "http://192.168.25.133:8657/API/ApiDoing.aspx";
                                        HttpRequest.USER_KEY_VALUE = getResources().getString(R.string.t_user_app_key);
                                        HttpRequest.USER_KEY = getResources().getString(R.string.t_user_key);
                                        HttpRequest.HTTP_DATA_ADDRESS = "http://192.168.25.133:8021/Interface/MobileInterface.ashx";
                                        HttpRequest.KEY = getResources().getString(R.string.t_key);
                                        HttpRequest.APP_KEY_VALUE = getResources().getString(R.string.t_app_key);
                                        break;
                                    // Here HOME_URL and the other page fields hold only paths.
                                    // IN_OUT_CHANGE is set to HttpRequest.IN_NET first, so the
                                    // fields below can put it in front of those paths. For
                                    // example, CHOSE_CITY becomes the IN_NET value followed by
                                    // /xfkapp4.2/web/index.php?r=default/city.
                                    case 1:
                                        HttpRequest.FLAG_ENV = "T";
                                        // Must run before the lines that read IN_OUT_CHANGE.
                                        // Otherwise those lines would pick up the prefix left by
                                        // the previously applied environment, which the other
                                        // cases set to the empty string.
                                        HttpRequest.IN_OUT_CHANGE = HttpRequest.IN_NET;
                                        HttpRequest.HOME_URL = "/xfkapp4.2/web/index.php?";
                                        HttpRequest.BUY_TICKET_URL = "/xfkapp4.2/web/index.php?r=film/isplay";
                                        HttpRequest.ACT_URL =  "/xfkapp4.2/web/index.php?r=find/index";
                                        HttpRequest.MALL_URL = "/shop4.2/frontend/web/index.php";
                                        HttpRequest.MINE_URL = "/xfkapp4.2/web/index.php?r=usermenu/mymenu";
                                        HttpRequest.AREA_COOKIE = HttpRequest.HOME_URL + "r=default/areanocookie";
                                        HttpRequest.CHOSE_CITY = HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL + "r=default/city";
                                        HttpRequest.SIGN_IN = HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL + "r=signin/index" + params;
                                        HttpRequest.FILM_DETAIL = HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
                                        HttpRequest.CINEMA_LIST = HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";
                                        HttpRequest.SCHEDULE_LIST = HttpRequest.IN_OUT_CHANGE + HttpRequest.HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";
                                        HttpRequest.SHOP_CART = HttpRequest.IN_OUT_CHANGE + "/yspapp/app/web/index.php?r=cart/index&_target=blank";
                                        HttpRequest.SHOP_ORDER = HttpRequest.IN_OUT_CHANGE + "/yspapp/app/web/index.php?r=order/list&_target=blank";
                                        HttpRequest.SKIN = "http://172.16.10.18/xfkapp4.2/web/index.php?r=default/getskin";
//                                        Login
                                        HttpRequest.HTTP_USER_LOGIN_ADDRESS = "http://192.168.25.133:8657/API/ApiDoing.aspx";
                                        HttpRequest.USER_KEY_VALUE = getResources().getString(R.string.t_user_app_key);
                                        HttpRequest.USER_KEY = getResources().getString(R.string.t_user_key);
                                        HttpRequest.HTTP_DATA_ADDRESS = "http://192.168.25.133:8021/Interface/MobileInterface.ashx";
                                        HttpRequest.KEY = getResources().getString(R.string.t_key);
                                        HttpRequest.APP_KEY_VALUE = getResources().getString(R.string.t_app_key);

                                        break;
                                    // Sets FLAG_ENV to R but takes its keys from the p_ string
                                    // resources, the only case that uses them.
                                    case 2:
                                        HttpRequest.FLAG_ENV = "R";
                                        HttpRequest.IN_OUT_CHANGE = "";
                                        HttpRequest.HOME_URL = "http://yxphp.filmhub.example:8090/xfkapp4.2/web/index.php?";
                                        HttpRequest.BUY_TICKET_URL = "http://yxphp.filmhub.example:8090/?r=film/isplay";
                                        HttpRequest.ACT_URL = "http://yxphp.filmhub.example:8090/xfkapp4.2/web/index.php?r=find/index";
                                        HttpRequest.MALL_URL = "http://yxphp.filmhub.example:8090/xfkapp4.2/web/shop4.2/frontend/web/index.php";
                                        HttpRequest.MINE_URL = "http://yxphp.filmhub.example:8090/xfkapp4.2/web/index.php?r=usermenu/mymenu";
                                        HttpRequest.AREA_COOKIE = HttpRequest.HOME_URL + "r=default/areanocookie";
                                        HttpRequest.CHOSE_CITY = HttpRequest.HOME_URL + "r=default/city";
                                        HttpRequest.SIGN_IN = HttpRequest.HOME_URL + "r=signin/index" + params;
                                        HttpRequest.FILM_DETAIL = HttpRequest.HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
                                        HttpRequest.CINEMA_LIST = HttpRequest.HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";
                                        HttpRequest.SCHEDULE_LIST = HttpRequest.HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";
                                        HttpRequest.SHOP_CART = "http://yxphp.filmhub.example:8090/yspapp/app/web/index.php?r=cart/index&_target=blank";
                                        HttpRequest.SHOP_ORDER = "http://yxphp.filmhub.example:8090/yspapp/app/web/index.php?r=order/list&_target=blank";
                                        HttpRequest.SKIN = "http://yxphp.filmhub.example:8090/xfkapp4.2/web/index.php?r=default/getskin";

                                        // Login and data addresses for this case differ from the
                                        // shared pair used by cases 5, 4 and 1.
                                        HttpRequest.HTTP_USER_LOGIN_ADDRESS = "http://yx.ticketco.example:8567/API/ApiDoing.aspx";
                                        HttpRequest.USER_KEY_VALUE = getResources().getString(R.string.p_user_app_key);
                                        HttpRequest.USER_KEY = getResources().getString(R.string.p_user_key);
                                        HttpRequest.HTTP_DATA_ADDRESS = "http://yx.ticketco.example:8020/Interface/MobileInterface.ashx";
                                        HttpRequest.KEY = getResources().getString(R.string.p_key);
                                        HttpRequest.APP_KEY_VALUE = getResources().getString(R.string.p_app_key);
                                        break;
                                    // Case for the preselected item. It sets FLAG_ENV to R with
                                    // the r_ keys, and it does not assign SKIN, so SKIN keeps
                                    // whatever value HttpRequest already held.
                                    case 0:
                                        HttpRequest.FLAG_ENV = "R";
                                        HttpRequest.IN_OUT_CHANGE = "";
                                        HttpRequest.HOME_URL = "http://apptest.filmhub.example?";
                                        HttpRequest.BUY_TICKET_URL = "http://apptest.filmhub.example/?r=film/isplay";
                                        HttpRequest.ACT_URL = "http://apptest.filmhub.example/?r=find/index";
                                        HttpRequest.MALL_URL = "http://jftest.filmhub.example";
                                        HttpRequest.MINE_URL = "http://apptest.filmhub.example/?r=usermenu/mymenu";
                                        HttpRequest.AREA_COOKIE = HttpRequest.HOME_URL + "r=default/areanocookie";
                                        HttpRequest.CHOSE_CITY = HttpRequest.HOME_URL + "r=default/city";
                                        HttpRequest.SIGN_IN = HttpRequest.HOME_URL + "r=signin/index" + params;
                                        HttpRequest.FILM_DETAIL = HttpRequest.HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
                                        HttpRequest.CINEMA_LIST = HttpRequest.HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";
                                        HttpRequest.SCHEDULE_LIST = HttpRequest.HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";
                                        HttpRequest.SHOP_CART = "http://app.filmhub.example/yspapp/app/web/index.php?r=cart/index&_target=blank";
                                        HttpRequest.SHOP_ORDER = "http://app.filmhub.example/yspapp/app/web/index.php?r=order/list&_target=blank";
                                        HttpRequest.HTTP_USER_LOGIN_ADDRESS = "http://user.filmhub.example:8030/API/ApiDoing.aspx";
                                        HttpRequest.USER_KEY_VALUE = getResources().getString(R.string.r_user_app_key);
                                        HttpRequest.USER_KEY = getResources().getString(R.string.r_user_key);
                                        HttpRequest.HTTP_DATA_ADDRESS = "http://interface.filmhub.example:8023/Interface/MobileInterface.ashx";
                                        HttpRequest.KEY = getResources().getString(R.string.r_key);
                                        HttpRequest.APP_KEY_VALUE = getResources().getString(R.string.r_app_key);
                                        break;
                                    // Shares case 0's login address, data address and r_ keys;
                                    // only the page, shop and skin hosts differ.
                                    case 3:
                                        HttpRequest.FLAG_ENV = "R";
                                        HttpRequest.IN_OUT_CHANGE = "";
                                        HttpRequest.HOME_URL = "https://app.filmhub.example/v4.0/index.php?";
                                        HttpRequest.BUY_TICKET_URL = "http://yxphp.filmhub.example:8090/?r=film/isplay";
                                        HttpRequest.ACT_URL = "https://app.filmhub.example/v4.0/index.php?r=find/index";
                                        HttpRequest.MALL_URL = "https://jf.filmhub.example/v4.0/index.php";
                                        HttpRequest.MINE_URL = "https://app.filmhub.example/v4.0/index.php?r=usermenu/mymenu";
                                        HttpRequest.AREA_COOKIE = HttpRequest.HOME_URL + "r=default/areanocookie";
                                        HttpRequest.CHOSE_CITY = HttpRequest.HOME_URL + "r=default/city";
                                        HttpRequest.SIGN_IN = HttpRequest.HOME_URL + "r=signin/index" + params;
                                        HttpRequest.FILM_DETAIL = HttpRequest.HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
                                        HttpRequest.CINEMA_LIST = HttpRequest.HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";
                                        HttpRequest.SCHEDULE_LIST = HttpRequest.HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";
                                        HttpRequest.SHOP_CART = "https://app.filmhub.example/v4.0/yspapp/app/web/index.php?r=cart/index&_target=blank";
                                        HttpRequest.SHOP_ORDER = "https://app.filmhub.example/v4.0/yspapp/app/web/index.php?r=order/list&_target=blank";
                                        HttpRequest.SKIN = "https://app.filmhub.example/v4.0/index.php?r=default/getskin";
                                        HttpRequest.HTTP_USER_LOGIN_ADDRESS = "http://user.filmhub.example:8030/API/ApiDoing.aspx";
                                        HttpRequest.USER_KEY_VALUE = getResources().getString(R.string.r_user_app_key);
                                        HttpRequest.USER_KEY = getResources().getString(R.string.r_user_key);
                                        HttpRequest.HTTP_DATA_ADDRESS = "http://interface.filmhub.example:8023/Interface/MobileInterface.ashx";
                                        HttpRequest.KEY = getResources().getString(R.string.r_key);
                                        HttpRequest.APP_KEY_VALUE = getResources().getString(R.string.r_app_key);
                                        break;
                                    // An index without a case leaves every HttpRequest field
                                    // untouched and still reaches launch, which ends the same way
                                    // as Cancel.
                                    default:
                                        break;
                                }
                                // Runs after the switch for every index, so the main screen opens
                                // with whatever configuration HttpRequest now holds.
                                launch();
                            }
                        });
                // Cancel performs no assignments, so the HttpRequest values already in place are
                // kept, and then it opens the main screen.
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launch();
                            }
                        });
                break;
            default:
                break;
        }

        // For DIALOG_SETTING the dialog shown here has the title, the single-choice list and both
        // buttons set above.
        builder.create().show();
    }

    /**
     * Starts MainActivity and then finishes this activity, which removes the picker from the back
     * stack, so back from the main screen does not return to it.
     */
    private void launch() {
        Intent intent = new Intent(SelectActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Calls overridePendingTransition right after super.finish() so the fade pair replaces the
     * default exit animation. Both exit paths in this class, launch and back, go through this
     * method.
     */
    @Override
    public void finish() {
        super.finish();
        // 退出时渐变动画效果
        overridePendingTransition(R.anim.welcome_alpha_anim_in, R.anim.welcome_alpha_anim_out);
    }


}

/*
 * Three tests of the cinema tab, run on a tall screen so that every list row is laid out and can
 * be reached by position. The first test stores a position and checks the order, distances and
 * films of the cinemas. It also checks that the switches open and close rows, and which URLs the
 * film, row and discount taps open. The second checks that a logged-in user's often visited cinema
 * moves to the top. The third checks the location line: a stored address, a refresh with a fresh
 * or an old fix, and a fix reported through the location SDK's listener.
 */
package cn.ellator.film.xflh.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.location.MapLocationUtils;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.ShareUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** getCinemas -> the city's cinemas nearest first; a row's films load when it opens; rows and films open the schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CinemaListTest {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void cinemasSortedByDistanceWithTheirFilmsAndScheduleLinks() {
        Home.laterRun();
        // Stored as floats under latitude and longitude, which the cinema page reads for its
        // distances.
        ShareUtil.putFloat(app(), "latitude", 32.1030f); // at 仙林大学城影城
        ShareUtil.putFloat(app(), "longitude", 118.9160f);
        MainActivity main = Home.start().get();
        Home.tap(main.findViewById(R.id.cinema_rb));
        Home.until("the cinema page", () -> Home.cinemaList(main) != null);
        RecyclerView list = Home.cinemaList(main);
        // Four items for three cinemas. The fourth row has an empty name and distance, as the two
        // column checks show.
        Home.until("the Nanjing cinemas", () -> Home.items(list).size() == 4);
        assertEquals(Arrays.asList("仙林大学城影城", "金陵国际影城", "河西星光影院", ""), Home.column(list, R.id.tv_cinema_item_name));
        // Distances have one decimal place and "km"; the stored position sits on the first cinema,
        // so it shows 0.0km.
        assertEquals(Arrays.asList("0.0km", "14.2km", "20.9km", ""), Home.column(list, R.id.tv_cinema_item_distance));
        // the nearest one opens with its films
        Home.until("the first cinema's films", () -> Home.row(list, 0).findViewById(R.id.fl_film_list).isShown());
        assertEquals(Arrays.asList("江南小城", "深海追踪"), films(list, 0));
        // Only the nearest cinema opens by itself; the others stay closed.
        assertFalse(Home.row(list, 1).findViewById(R.id.fl_film_list).isShown());

        Home.tap(Home.row(list, 1).findViewById(R.id.ll_cinema_item_switch));
        // An opened row is detected here by its inner film list being shown, not by the film-list
        // frame.
        Home.until("the second cinema's films", () -> Home.row(list, 1).findViewById(R.id.rv_cinema_film_list).isShown());
        assertEquals(Arrays.asList("流浪星球", "江南小城", "熊猫快递"), films(list, 1));
        // Opening rows does not close others, so the first row is still open until its own switch
        // is tapped.
        Home.tap(Home.row(list, 0).findViewById(R.id.ll_cinema_item_switch)); // closes the first
        assertFalse(Home.row(list, 0).findViewById(R.id.fl_film_list).isShown());

        RecyclerView secondFilms = Home.row(list, 1).findViewById(R.id.rv_cinema_film_list);
        // A film tap builds SCHEDULE_LIST from the row's cinema number and the film number.
        Home.tap(Home.row(secondFilms, 0));
        assertEquals(String.format(HttpRequest.SCHEDULE_LIST, "C3201001", "1001"), Home.nextStarted().getStringExtra("url"));
        // Tapping the row itself gives the same schedule URL with an empty film number.
        Home.tap(Home.row(list, 2));
        assertEquals(String.format(HttpRequest.SCHEDULE_LIST, "C3201002", ""), Home.nextStarted().getStringExtra("url"));
        View discount = Home.row(list, 2).findViewById(R.id.tv_discount_label);
        // Both labels show a price with one decimal place and the suffix 元起.
        assertEquals("特惠32.0元起", Home.text(Home.row(list, 2), R.id.tv_discount_label));
        assertEquals("会员32.0元起", Home.text(Home.row(list, 2), R.id.tv_vip_label));
        Home.tap(discount);
        // The discount label opens discount_url with the row's activity id.
        assertEquals(app().getString(R.string.discount_url, HttpRequest.HOME_URL, "act03"), Home.nextStarted().getStringExtra("url"));
    }

    /** Logged in: the user's often visited cinema comes first, the others nearest first. */
    @Test
    public void oftenVisitedCinemaFirst() {
        Home.laterRun();
        ShareUtil.putString(app(), "mobile", "13800000001");
        ShareUtil.putFloat(app(), "latitude", 32.1030f);
        ShareUtil.putFloat(app(), "longitude", 118.9160f);
        MainActivity main = Home.start().get();
        Home.tap(main.findViewById(R.id.cinema_rb));
        Home.until("the cinema page", () -> Home.cinemaList(main) != null);
        RecyclerView list = Home.cinemaList(main);
        Home.until("the Nanjing cinemas", () -> Home.items(list).size() == 4);
        assertEquals(Arrays.asList("河西星光影院", "仙林大学城影城", "金陵国际影城", ""), Home.column(list, R.id.tv_cinema_item_name));
    }

    /** The refresh icon: a fix under 15 minutes old shows the stored address, an older one asks for a new fix. */
    @Test
    public void locationRefreshShowsTheAddress() {
        Home.laterRun();
        // The stored address starts with 中国. The label drops that and puts 当前位置： in front.
        ShareUtil.putString(app(), "locationAddress", "中国江苏省南京市栖霞区文苑路9号");
        // Five minutes old is under the 15-minute limit, so the stored address is used without
        // asking for a new fix.
        ShareUtil.putLong(app(), "locationTime", System.currentTimeMillis() - 5 * 60 * 1000);
        MainActivity main = Home.start().get();
        Home.tap(main.findViewById(R.id.cinema_rb));
        Home.until("the cinema page", () -> Home.cinemaList(main) != null);
        TextView where = main.findViewById(R.id.tv_location);
        assertEquals("当前位置：江苏省南京市栖霞区文苑路9号", where.getText().toString());

        // Only the stored address changes; the refresh tap picks it up because the fix is still
        // fresh.
        ShareUtil.putString(app(), "locationAddress", "中国江苏省南京市秦淮区中山南路1号");
        Home.tap(main.findViewById(R.id.iv_location_refresh));
        assertEquals("当前位置：江苏省南京市秦淮区中山南路1号", where.getText().toString());

        // Twenty minutes is past the limit, so the tap asks for a new fix and the label keeps the
        // old address until one arrives.
        ShareUtil.putLong(app(), "locationTime", System.currentTimeMillis() - 20 * 60 * 1000);
        Home.tap(main.findViewById(R.id.iv_location_refresh));
        assertEquals("当前位置：江苏省南京市秦淮区中山南路1号", where.getText().toString());
        // the location SDK reports a fix
        AMapLocation fix = new AMapLocation("gps");
        // An error code of 0 marks the fix as successful for the AMap listener.
        fix.setErrorCode(0);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4900);
        fix.setProvince("上海市");
        fix.setCity("上海市");
        fix.setDistrict("黄浦区");
        fix.setAddress("中国上海市黄浦区南京东路300号");
        ((AMapLocationListener) MapLocationUtils.locationApi).onLocationChanged(fix);
        // The label now shows the SDK's address, again without 中国.
        assertEquals("当前位置：上海市黄浦区南京东路300号", where.getText().toString());
    }

    /**
     * Film names in one cinema row's inner list, read in row order.
     */
    private static java.util.List<String> films(RecyclerView cinemas, int row) {
        RecyclerView films = Home.row(cinemas, row).findViewById(R.id.rv_cinema_film_list);
        return Home.column(films, R.id.tv_cinema_item_film_name);
    }
}

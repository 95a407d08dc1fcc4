package cn.ellator.film.xflh.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.network.HttpRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.Arrays;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** getHotFilms -> the city's films with the pre-sale mark and a footer; the row and its links open pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HotFilmsTest {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hotFilmsShowWithPreSaleMarkAndOpenDetailBuyDiscountAndNews() throws Exception {
        Home.laterRun();
        MainActivity main = Home.start().get();
        RecyclerView list = Home.hotList(main);
        Home.until("the Nanjing films", () -> Home.items(list).size() == 5);
        assertEquals(Arrays.asList("流浪星球", "江南小城", "熊猫快递", "深海追踪", ""), Home.column(list, R.id.tv_film_name));
        // 熊猫快递 opens in three days: pre-sale
        assertEquals(Arrays.asList("购票", "购票", "预售", "购票", ""), Home.column(list, R.id.tv_buy_tickete));
        assertEquals("特惠29.9元起", Home.text(Home.row(list, 0), R.id.tv_discount_desc));

        Home.tap(Home.row(list, 1));
        assertEquals(String.format(HttpRequest.FILM_DETAIL, "1002", 1, "320100"), Home.nextStarted().getStringExtra("url"));
        Home.tap(Home.row(list, 4)); // the footer opens nothing
        assertNull(Home.nextStarted());
        Home.tap(Home.row(list, 2).findViewById(R.id.tv_buy_tickete));
        String name = URLEncoder.encode("熊猫快递", "UTF-8");
        assertEquals(String.format(HttpRequest.CINEMA_LIST, "1003", "320100", name, name), Home.nextStarted().getStringExtra("url"));
        View first = Home.row(list, 0);
        Home.tap(first.findViewById(R.id.rl_discount));
        assertEquals(app().getString(R.string.discount_url, HttpRequest.HOME_URL, "act01"), Home.nextStarted().getStringExtra("url"));
        Home.tap(first.findViewById(R.id.ll_news));
        assertEquals(app().getString(R.string.news_url, HttpRequest.HOME_URL, "n01", server.baseUrl() + "/img/news_n01.png"),
                Home.nextStarted().getStringExtra("url"));
    }
}

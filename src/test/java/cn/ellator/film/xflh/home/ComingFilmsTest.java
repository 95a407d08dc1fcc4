/*
 * Checks the coming-films tab for a logged-in user. After the hot list has loaded, selecting the
 * tab reloads a list of eight rows: date rows followed by that date's films. The one film also in
 * the hot list shows 预售 in place of a want-see count. A heart tap raises the count from 128 to
 * 129, and the portal keeps the new value across a reload. The test also checks that a date row
 * opens nothing, a film row opens its detail page, and the pre-sale button opens the city's
 * cinemas for that film.
 */
package cn.ellator.film.xflh.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.activity.MainActivity;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.utils.ShareUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Arrays;

import portal.PortalServer;

import static cn.ellator.film.xflh.home.Home.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** getComingFilms -> films grouped by date, on-sale ones marked from the hot list; want-see reaches the portal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ComingFilmsTest {

    private final PortalServer server = TestPortal.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void comingFilmsGroupedByDateAndWantSeeChangesTheCount() throws Exception {
        Home.laterRun();
        // A stored userId and mobile count as logged in, which the want-see tap needs.
        ShareUtil.putString(app(), "userId", "10001");
        ShareUtil.putString(app(), "mobile", "13800000001");
        MainActivity main = Home.start().get();
        Home.until("the hot films", () -> Home.items(Home.hotList(main)).size() == 5);
        RecyclerView list = Home.comingList(main);
        // The item object is captured so the wait below can tell a freshly loaded list from the
        // one already there, by identity.
        Object before = Home.items(list).get(1);
        Home.tap(main.findViewById(R.id.rb_will_playing)); // the coming page reloads when selected
        Home.until("the coming films", () -> Home.items(list).size() == 8 && Home.items(list).get(1) != before);

        // Date rows sit at positions 0, 2 and 5, three, seven and fifteen days ahead; film rows
        // leave this column empty.
        assertEquals(Arrays.asList(day(3), "", day(7), "", "", day(15), "", ""), Home.column(list, R.id.tv_film_date));
        assertEquals(Arrays.asList("", "熊猫快递", "", "夏日来信", "长城谜案", "", "月光旅馆", ""), Home.column(list, R.id.tv_film_name));
        // 熊猫快递 is in the hot list (pre-sale): a buy button instead of the heart
        assertEquals(Arrays.asList("", "预售", "", "", "", "", "", ""), Home.column(list, R.id.tv_buy_tickete));
        // The hot-list film shows no count, and the last film row has an empty count.
        assertEquals(Arrays.asList("", "57人想看", "", "128人想看", "86人想看", "", "", ""), Home.column(list, R.id.tv_score));

        // Tapping the heart of 夏日来信 raises its count from 128 to 129 and switches its background
        // to ic_like.
        Home.tap(Home.row(list, 3).findViewById(R.id.iv_like));
        assertEquals("129人想看", Home.text(Home.row(list, 3), R.id.tv_score));
        assertEquals(R.drawable.ic_like, likeIcon(list, 3));
        // the portal kept it: a reload shows 129
        Object liked = Home.items(list).get(3);
        // Switching to the hot tab and back makes the coming page load again from the portal.
        Home.tap(main.findViewById(R.id.rb_hot_playing));
        Home.tap(main.findViewById(R.id.rb_will_playing));
        // Waits for a new item object at row 3, so the 129 checked next comes from the reloaded
        // list.
        Home.until("the reloaded coming films", () -> Home.items(list).size() == 8 && Home.items(list).get(3) != liked);
        assertEquals("129人想看", Home.text(Home.row(list, 3), R.id.tv_score));

        Home.tap(Home.row(list, 2)); // a date row opens nothing
        assertNull(Home.nextStarted());
        Home.tap(Home.row(list, 4));
        // FILM_DETAIL is filled with the film number 2002, status 2 and area 320100.
        assertEquals(String.format(HttpRequest.FILM_DETAIL, "2002", 2, "320100"), Home.nextStarted().getStringExtra("url"));
        Home.tap(Home.row(list, 1).findViewById(R.id.tv_buy_tickete)); // on sale: the city's cinemas for it
        // The film name is URL-encoded with UTF-8 and used twice, as filmName and as the title.
        String name = URLEncoder.encode("熊猫快递", "UTF-8");
        assertEquals(String.format(HttpRequest.CINEMA_LIST, "1003", "320100", name, name), Home.nextStarted().getStringExtra("url"));
    }

    /**
     * Reads the resource id the heart's background drawable was created from.
     */
    private static int likeIcon(RecyclerView list, int position) {
        View heart = Home.row(list, position).findViewById(R.id.iv_like);
        return shadowOf(heart.getBackground()).getCreatedFromResId();
    }

    /** A date row as the app writes it: MM-dd and the weekday. */
    private static String day(int fromToday) {
        // Month and day are zero-padded to two digits. getDayOfWeek counts Monday as 1, so Monday
        // gives week[0] 周一 and Sunday gives week[6] 周日.
        LocalDate d = LocalDate.now().plusDays(fromToday);
        String[] week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        return String.format("%02d-%02d %s", d.getMonthValue(), d.getDayOfMonth(), week[d.getDayOfWeek().getValue() - 1]);
    }
}

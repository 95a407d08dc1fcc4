package cn.ellator.film.xflh;

import cn.ellator.film.xflh.network.HttpRequest;
import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;
import org.xutils.cache.LruDiskCache;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import portal.PortalServer;

/**
 * Starts the film-portal stand-in on loopback and points HttpRequest's URL fields and keys at it,
 * the way SelectActivity sets them for an environment.
 */
public final class TestPortal {

    private TestPortal() {
    }

    public static PortalServer start() {
        // xUtils keeps one image disk cache per JVM, in the data folder of the first test that used it
        // (Robolectric names it after the test), and its ProcessLock hashes cache paths so coarsely that
        // long ones collide and fail downloads with FileLockedException: a short folder of our own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(LruDiskCache.class, "DISK_CACHE_MAP").clear();
        try {
            ReflectionHelpers.setField(LruDiskCache.getDiskCache("xUtils_img"), "cacheDir", Files.createTempDirectory("x").toFile());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // FileProvider keeps the roots it read in a static cache; each Robolectric test has a new data dir.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        PortalServer server = PortalServer.start(0);
        point(server.baseUrl());
        return server;
    }

    public static void point(String base) {
        HttpRequest.FLAG_ENV = "T";
        HttpRequest.IN_OUT_CHANGE = "";
        HttpRequest.HOME_URL = base + "/v4.0/index.php?";
        HttpRequest.BUY_TICKET_URL = HttpRequest.HOME_URL + "r=film/isplay";
        HttpRequest.ACT_URL = HttpRequest.HOME_URL + "r=find/index";
        HttpRequest.MALL_URL = base + "/v4.0/mall/index.php";
        HttpRequest.MINE_URL = HttpRequest.HOME_URL + "r=usermenu/mymenu";
        HttpRequest.AREA_COOKIE = HttpRequest.HOME_URL + "r=default/areanocookie";
        HttpRequest.CHOSE_CITY = HttpRequest.HOME_URL + "r=default/city";
        HttpRequest.SIGN_IN = HttpRequest.HOME_URL + "r=signin/index";
        HttpRequest.FILM_DETAIL = HttpRequest.HOME_URL + "r=film/filmview&filmNo=%1$s&status=%2$s&areaNo=%3$s&title=loading..._film/filmview&style=10&_target=target";
        HttpRequest.CINEMA_LIST = HttpRequest.HOME_URL + "r=film/cinema&filmNo=%1$s&areaNo=%2$s&filmName=%3$s&title=%4$s_film/cinema&style=0&_target=target";
        HttpRequest.SCHEDULE_LIST = HttpRequest.HOME_URL + "r=film/movie&cinemaNo=%1$s&filmNo=%2$s&showIndex=1";
        HttpRequest.SHOP_CART = HttpRequest.HOME_URL + "r=cart/index&_target=blank";
        HttpRequest.SHOP_ORDER = HttpRequest.HOME_URL + "r=order/list&_target=blank";
        HttpRequest.SKIN = HttpRequest.HOME_URL + "r=default/getskin";
        HttpRequest.HTTP_USER_LOGIN_ADDRESS = base + PortalServer.USER_PATH;
        HttpRequest.USER_KEY_VALUE = PortalServer.USER_APP_KEY;
        HttpRequest.USER_KEY = PortalServer.USER_KEY;
        HttpRequest.HTTP_DATA_ADDRESS = base + PortalServer.DATA_PATH;
        HttpRequest.KEY = PortalServer.KEY;
        HttpRequest.APP_KEY_VALUE = PortalServer.APP_KEY;
    }
}

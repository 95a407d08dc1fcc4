/*
 * Sends signed requests to the test portal server, both through BaseApi's xUtils calls and through
 * the request threads. It checks the answers as well as the paths for a wrong key, an HTML reply,
 * a stopped server, a silent socket and cancel by tag. The helper listeners record what they
 * receive and set a flag only when finished; loop then runs the main looper, where both kinds of
 * answer arrive, until that flag is set. Some tests change the static HttpRequest.KEY and
 * HTTP_DATA_ADDRESS to steer requests.
 */
package cn.ellator.film.xflh.net;

import android.os.Looper;

import cn.ellator.film.xflh.R;
import cn.ellator.film.xflh.TestPortal;
import cn.ellator.film.xflh.api.BaseApi;
import cn.ellator.film.xflh.bean.data.CheckUpdateData;
import cn.ellator.film.xflh.bean.data.CinemaMsg;
import cn.ellator.film.xflh.bean.data.HeadInfo;
import cn.ellator.film.xflh.network.BaseResponse;
import cn.ellator.film.xflh.network.HttpManager;
import cn.ellator.film.xflh.network.HttpRequest;
import cn.ellator.film.xflh.network.HttpResponseListener;
import cn.ellator.film.xflh.network.JsonResponseParser;
import cn.ellator.film.xflh.network.thread.CancelOrderThread;
import cn.ellator.film.xflh.network.thread.ThreadFinishListener;
import cn.ellator.film.xflh.network.thread.UpdateThread;
import cn.ellator.film.xflh.utils.TextUtil;
import cn.ellator.film.xflh.utils.XHttpUtil;

import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed requests through BaseApi (xUtils) and NetWorkImplement (the threads), their error paths, cancel by tag. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * The portal server is started before each test and stopped after it.
     */
    private PortalServer server;

    @Before
    public void start() {
        server = TestPortal.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signedRequestsAnswerFromTheServerData() {
        // as CinemaListFragment asks for a city's cinemas
        // the first call of the process may be setTag, as BaseApi's own usage line shows
        ReflectionHelpers.setStaticField(BaseApi.class, "instance", null);
        // One listener per city, so the two answers cannot mix. Both requests are in flight before
        // either is awaited, with BaseApi's instance cleared just before.
        Calls nanjing = new Calls(), shanghai = new Calls();
        // The static setTag is the first call on the cleared instance; the second request goes
        // through getInstance().
        BaseApi.setTag("CinemaListFragment").getCinemas("320100", "", "", nanjing);
        BaseApi.getInstance().setTag("CinemaListFragment").getCinemas("310100", "", "", shanghai);
        assertEquals("[金陵国际影城, 河西星光影院, 仙林大学城影城]", cinemas(nanjing.await()));
        assertEquals("[外滩光影影城, 徐家汇电影城]", cinemas(shanghai.await()));
        // The request id passed back is the string resource id of the call's name.
        assertEquals(R.string.getCinemas, nanjing.requestId);

        // as MovieWelcomeActivity and SeventhDegWebViewActivity run them: user interface, then data interface
        Finish update = new Finish(), cancel = new Finish();
        // Both threads are started before either is awaited; the update thread's result is a
        // CheckUpdateData and the cancel thread's is a HeadInfo.
        new UpdateThread("1", update).start();
        new CancelOrderThread("O20240001", "0", "10001", cancel).start();
        CheckUpdateData data = (CheckUpdateData) update.await();
        assertEquals("0", data.getHeadInfo().getErrCode());
        assertEquals("1.1.0", data.getBody().getVerName());
        assertEquals("0", ((HeadInfo) cancel.await()).getErrCode());
    }

    @Test
    public void wrongKeyNonJsonAndStoppedServerReachTheCaller() {
        // Kept so that both values can be set back after the changes below.
        String key = HttpRequest.KEY, data = HttpRequest.HTTP_DATA_ADDRESS;
        // With a wrong signing key, the server's head carries errCode 1002, which both paths
        // deliver as a result rather than as a failure.
        HttpRequest.KEY = "not-the-key";
        Calls api = new Calls();
        Finish thread = new Finish();
        BaseApi.getInstance().setTag("HotFilmListFragment").getHotFilms("", "320100", api);
        new CancelOrderThread("O20240002", "1", "10001", thread).start();
        assertEquals("1002", ((HeadInfo) api.await()).getErrCode());
        assertEquals("1002", ((HeadInfo) thread.await()).getErrCode());
        HttpRequest.KEY = key;

        // a page (HTML) where the interface should be
        HttpRequest.HTTP_DATA_ADDRESS = server.baseUrl() + "/v4.0/index.php";
        // An HTML page in place of the interface fails with code 10002 and the parse_error
        // message.
        assertFailed(R.string.getHotFilms, "10002", R.string.parse_error);
        // On that failure the thread path gives no result object.
        assertNull(cancelOrder());

        HttpRequest.HTTP_DATA_ADDRESS = data;
        // With the server stopped, the connection fails with code 10001 and net_error.
        server.stop();
        assertFailed(R.string.getHotFilms, "10001", R.string.net_error);
        assertNull(cancelOrder());
    }

    @Test
    public void cancelByTagLeavesOtherTagsToTimeOut() throws Exception {
        // A socket that is bound but never accepts or answers, so requests to it wait until they
        // time out.
        try (ServerSocket silent = new ServerSocket(0)) {
            HttpRequest.HTTP_DATA_ADDRESS = "http://127.0.0.1:" + silent.getLocalPort() + PortalServer.DATA_PATH;
            Calls gone = new Calls(), kept = new Calls();
            BaseApi.getInstance().setTag("ComingFilmListFragment").getComingFilms(gone);
            BaseApi.setTag("HomeFilmFragment").getAdList("320100", "", kept);
            // Cancelling by tag finishes that request with neither success nor failure: requestId
            // stays 0 and code stays null.
            HttpManager.getInstance().cancel("ComingFilmListFragment");
            assertEquals(null, gone.await());
            assertEquals(0, gone.requestId);
            assertEquals(null, gone.code);
            // xUtils' read timeout is 15 s
            assertEquals(null, kept.await());
            assertEquals(R.string.getAdList, kept.requestId);
            assertEquals("10003", kept.code);
            assertEquals(TextUtil.getString(R.string.connect_time_out), kept.msg);
        }
    }

    @Test
    public void aListResultParsesAsAList() throws Throwable {
        // The anonymous TypeToken subclass keeps the generic List<HeadInfo> type for the parser.
        Type type = new TypeToken<List<HeadInfo>>() {
        }.getType();
        // A JSON array parses into a list with one HeadInfo per element, in order.
        List<?> heads = (List<?>) new JsonResponseParser().parse(type, List.class, "[{\"head\":{\"errCode\":\"0\"}},{\"head\":{\"errCode\":\"1002\"}}]");
        assertEquals("1002", ((HeadInfo) heads.get(1)).getErrCode());
    }

    @Test
    public void aFileUploadIsPosted() throws Exception {
        try (ServerSocket upload = new ServerSocket(0)) {
            // Bounds accept() to 20 s, so the test cannot hang if no request arrives.
            upload.setSoTimeout(20000);
            File file = File.createTempFile("head", ".jpg");
            // The callback ignores the outcome; the test only reads the request line that reaches
            // the socket.
            XHttpUtil.doUpLoadFile("http://127.0.0.1:" + upload.getLocalPort() + "/upload", Collections.<String, Object>singletonMap("file", file),
                    new Callback.CommonCallback<String>() {
                        @Override public void onSuccess(String result) { }
                        @Override public void onError(Throwable ex, boolean isOnCallback) { }
                        @Override public void onCancelled(Callback.CancelledException cex) { }
                        @Override public void onFinished() { }
                    });
            try (Socket request = upload.accept()) {
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                assertTrue(line, line.startsWith("POST /upload"));
            }
        }
    }

    /**
     * A failed call: the response is null, and the request id, error code and message must all
     * match.
     */
    private static void assertFailed(int requestId, String code, int msg) {
        Calls calls = new Calls();
        BaseApi.getInstance().setTag("HotFilmListFragment").getHotFilms("", "320100", calls);
        assertNull(calls.await());
        assertEquals(requestId, calls.requestId);
        assertEquals(code, calls.code);
        assertEquals(TextUtil.getString(msg), calls.msg);
    }

    /**
     * Waits for a cancel-order thread and returns whatever threadFinish received, or null if it
     * was never called.
     */
    private static Object cancelOrder() {
        Finish finish = new Finish();
        new CancelOrderThread("O20240004", "0", "10002", finish).start();
        return finish.await();
    }

    private static String cinemas(BaseResponse response) {
        List<String> names = new ArrayList<>();
        for (CinemaMsg.BodyBean.Cinemas c : ((CinemaMsg) response).getBody().getCinemas()) {
            names.add(c.getCinemaName());
        }
        return names.toString();
    }

    /** Runs the main looper (where xUtils and the threads answer) until done is set, up to 20 s. */
    private static void loop(boolean[] done) {
        // 1000 passes of about 20 ms give about 20 s. Each pass runs the posted callbacks, then
        // sleeps to let network threads progress.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Fails the test if the listener never finished.
        assertTrue("no answer", done[0]);
    }

    /**
     * Records the last success or failure; only onFinished sets the done flag, so await returns
     * after the whole callback sequence.
     */
    private static final class Calls implements HttpResponseListener {
        /**
         * A one-element array, so that loop can read the flag this listener sets.
         */
        final boolean[] done = {false};
        BaseResponse response;
        int requestId;
        String code;
        String msg;

        @Override
        public void onSuccess(BaseResponse response, int requestId) {
            this.response = response;
            this.requestId = requestId;
        }

        @Override
        public void onFailed(int requestId, String code, String msg) {
            this.requestId = requestId;
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onFinished() {
            done[0] = true;
        }

        BaseResponse await() {
            loop(done);
            return response;
        }
    }

    private static final class Finish implements ThreadFinishListener {
        final boolean[] done = {false};
        Object result;

        @Override
        public void threadFinish(Object object) {
            result = object;
        }

        @Override
        public void threadFinally() {
            done[0] = true;
        }

        Object await() {
            loop(done);
            return result;
        }
    }
}

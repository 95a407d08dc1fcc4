package cn.ellator.film.xflh.pay;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** ShadowWebView that also keeps every URL loaded, so several javascript: calls in one turn can be read. */
@Implements(WebView.class)
public class PageRecorder extends ShadowWebView {

    final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        loaded.add(url);
        super.loadUrl(url, headers);
    }
}

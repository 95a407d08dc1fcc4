package cn.ellator.film.xflh.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh layout of the web pages and the home film page.
 * <p>
 * By default (canScroll true) the child is taken to scroll, and to pull-to-refresh, by itself: a
 * web page child can not tell reliably whether it is scrolled, and the pages refresh through their
 * own PullToRefreshX5WebView. So this layout never starts a refresh then. With setCanScroll(false)
 * the child is taken as never scrolled up, and a downward drag refreshes whenever the layout is
 * enabled; the caller enables it only while its content is at the top.
 */
public class XWalkViewSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean canScroll = true;

    public XWalkViewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public XWalkViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param canScroll true: the child handles vertical drags itself and no refresh starts here;
     *                  false: a downward drag starts a refresh while the layout is enabled
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canChildScrollUp() {
        return canScroll;
    }

    /**
     * Callers pass null to keep the default colour; the base class would throw on it.
     */
    @Override
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds == null || colorResIds.length == 0) {
            return;
        }
        super.setColorSchemeResources(colorResIds);
    }
}

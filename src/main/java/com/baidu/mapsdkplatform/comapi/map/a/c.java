/*
 * Draws an animated track polyline on a map view and passes the native engine's animation messages
 * on to a TraceAnimationListener. A constructor attaches overlay a to the surface view or texture
 * view it is given. After that, a() must run so that listener f exists before a(TraceOptions)
 * hands it to each TraceOverlay and queues work on the i.b() executor. c(TraceOverlay) turns a
 * trace's points and style into an af polyline on that overlay. Handler e, registered for message
 * ids 65302 and 65303, turns engine messages into progress, finish and position callbacks, and c()
 * undoes the registration and the attachment.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.map.track.TraceOverlay;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.MapSurfaceView;
import com.baidu.platform.comapi.map.MapTextureView;
import com.baidu.platform.comapi.map.af;
import com.baidu.platform.comapi.map.ao;
import com.baidu.platform.comapi.map.aq;
import com.baidu.platform.comapi.util.h;
import com.baidu.platform.comapi.util.i;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.ArrayList;
import java.util.List;

public class c
{
    /**
     * Created and added to the view by the constructor. It stays null when the constructor gets a
     * null view, and then the methods that check it return early.
     */
    com.baidu.mapsdkplatform.comapi.map.a.a a;
    /**
     * 1 means the overlay lives on g and 2 means it lives on h; c() uses this to choose which view
     * to remove the overlay from.
     */
    private int mapType = 1;
    private MapSurfaceView g = null;
    private MapTextureView h = null;
    private a e = new a();
    private b f;
    private TraceAnimationListener d;
    private volatile boolean destroyed = false;
    com.baidu.mapsdkplatform.comapi.map.d b;

    private class a extends h
    {

        a()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void a(Message message)
        {
            if (message.what == 65302)
            {
                // arg1 carries progress from 1 to 1000, and dividing by 10 gives 1 to 100, so 555
                // becomes 55. Zero and values above 1000 are dropped. The arg2 check runs
                // separately, so one message can report both progress and finish.
                if (0 < message.arg1 && message.arg1 <= 1000
                        && d != null)
                {
                    d.onTraceAnimationUpdate(message.arg1 / 10);
                }
                if (message.arg2 == 1 && d != null)
                {
                    d.onTraceAnimationFinish();
                }
            }
            else if (message.what == 65303 && d != null)
            {
                // Both args are scaled down by 100, so 1234567 becomes 12345.67, and arg2 is
                // passed first. The point is then converted from mercator to LatLng.
                GeoPoint mc = new GeoPoint(message.arg2 / 100f, message.arg1 / 100f);
                LatLng pt = CoordUtil.mc2ll(mc);
                d.onTraceUpdatePosition(pt);
            }
        }

    }

    // Gives the other classes of this package access to the private stop method.
    static boolean access$1600(c manager, TraceOverlay trace)
    {
        return manager.a(trace);
    }

    public c(MapSurfaceView surfaceView)
    {
        // A null view leaves a and b null and mapType at 1.
        if (surfaceView == null)
        {
            return;
        }
        a = new com.baidu.mapsdkplatform.comapi.map.a.a();
        this.g = surfaceView;
        b = this.g.getBaseMap();
        surfaceView.addOverlay(a);
        a.SetOverlayShow(true);
        mapType = 1;
    }

    public c(MapTextureView textureView)
    {
        if (textureView == null)
        {
            return;
        }
        a = new com.baidu.mapsdkplatform.comapi.map.a.a();
        this.h = textureView;
        b = this.h.getBaseMap();
        textureView.addOverlay(a);
        a.SetOverlayShow(true);
        mapType = 2;
    }

    public void a()
    {
        // Must run before a(TraceOptions), which copies f into each overlay's mListener; until
        // then that field receives null.
        f = new d(this);

        MessageProxy.registerMessageHandler(65302, e);
        MessageProxy.registerMessageHandler(65303, e);
    }

    public TraceOverlay a(TraceOptions options)
    {
        if (options == null)
        {
            return null;
        }
        // The overlay is returned at once, while the task queued below runs later on the executor.
        TraceOverlay overlay = options.getOverlay();
        overlay.mListener = f;
        i.b().execute(new e(this, overlay));
        return overlay;
    }

    private boolean a(TraceOverlay trace)
    {
        if (trace != null)
        {
            if (a != null)
            {
                // Tears down the whole manager rather than the one trace, and every path returns
                // false.
                c();
                return false;
            }
        }
        return false;
    }

    public void b()
    {
        if (a == null)
        {
            return;
        }
        a.clear();
        a.a();
    }

    final void b(TraceOverlay traceOverlay)
    {
        if (traceOverlay != null)
        {
            if (a != null)
            {
                a.clear();
                i.b().execute(new f(this, traceOverlay));
            }
        }
    }

    final void c(TraceOverlay traceOverlay)
    {
        if (a == null || traceOverlay == null)
        {
            return;
        }

        boolean isAnimate = traceOverlay.isAnimate();

        a.a(isAnimate, traceOverlay.getAnimationTime(), traceOverlay.getAnimationDuration(), traceOverlay.getAnimationType());

        // The base style arguments are fixed here; the item built below carries the trace's own
        // color and width.
        af polyline = new af(new ao().a(-15794282).b(14));
        //点集合
        List<GeoPoint> points = d(traceOverlay);
        polyline.a(points);
        //线属性
        aq overlayItem = new aq().d(1032).a(traceOverlay.getColor()).b(traceOverlay.getWidth());
        polyline.a(overlayItem);
        //是否跟随轨迹移动
        polyline.c = traceOverlay.isTrackMove();
        //添加覆盖物图层
        a.a(polyline);
    }

    /**
     * Converts each LatLng to a mercator GeoPoint in input order. An empty point list gives an
     * empty list, and a missing one gives null.
     */
    private List<GeoPoint> d(TraceOverlay traceOverlay)
    {
        if (traceOverlay == null || traceOverlay.getPoints() == null)
        {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<GeoPoint> mPoints = new ArrayList<GeoPoint>();
        for (LatLng ll : traceOverlay.getPoints())
        {
            mPoints.add(CoordUtil.ll2mc(ll));
            builder.include(ll);
        }
        return mPoints;
    }

    public void c()
    {
        MessageProxy.unRegisterMessageHandler(65302, e);
        MessageProxy.unRegisterMessageHandler(65303, e);

        if (mapType == 1)
        {
            if (g != null)
            {
                g.removeOverlay(a);
            }
        }
        else if (mapType == 2)
        {
            if (h != null)
            {
                h.removeOverlay(a);
            }
        }

        if (d != null)
        {
            d = null;
        }
        // volatile, so d() called from another thread sees true once teardown has run.
        destroyed = true;
    }

    public boolean d()
    {
        return destroyed;
    }

    public void a(TraceAnimationListener listener)
    {
        d = listener;
    }

}

// Stand-in for the Baidu search SDK's RoutePlanSearch: the route server. A driving search is answered
// on the main thread, like the SDK's, with one route line going straight from the start node to the
// end node. As Baidu's route service, it serves routes within China only: an end outside that box,
// or one with no point, gets RESULT_NOT_FOUND. It needs SDKInitializer.initialize first, as the SDK.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("BDMapSDKException: you have not supplyed the global app context info "
                    + "from SDKInitializer.initialize(Context) function.");
        }
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Starts the search; false when it cannot be sent (no option, or the search was destroyed). */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final DrivingRouteResult result = plan(option.from, option.to);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Pending answers are dropped. */
    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static DrivingRouteResult plan(PlanNode from, PlanNode to) {
        LatLng start = from == null ? null : from.getLocation();
        LatLng end = to == null ? null : to.getLocation();
        if (!served(start) || !served(end)) {
            return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        List<LatLng> wayPoints = new ArrayList<>();
        wayPoints.add(start);
        wayPoints.add(end);
        DrivingRouteLine line = new DrivingRouteLine(RouteNode.location(start), RouteNode.location(end),
                Collections.singletonList(new DrivingRouteLine.DrivingStep(wayPoints)));
        return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(line));
    }

    private static boolean served(LatLng p) {
        return p != null && p.longitude >= 72.004 && p.longitude <= 137.8347
                && p.latitude >= 0.8293 && p.latitude <= 55.8271;
    }
}

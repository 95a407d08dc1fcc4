// Stand-in for the Baidu search SDK's BikingRouteResult: the answer to a cycling route search (the app
// only plans driving routes, so no search makes one).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}

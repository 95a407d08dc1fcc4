// Stand-in for the Baidu search SDK's SearchResult: the outcome code every search answer carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        /** No route between the given points (e.g. an end outside the area routes are served for). */
        RESULT_NOT_FOUND,
        /** The start or end is ambiguous (given by name); points never are. */
        AMBIGUOUS_ROURE_ADDR,
        /** The key check has not finished yet; the search may be retried. */
        PERMISSION_UNFINISHED
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

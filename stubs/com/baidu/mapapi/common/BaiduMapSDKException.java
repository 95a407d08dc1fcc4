// Stand-in for the Baidu map SDK's BaiduMapSDKException: what SDKInitializer.initialize throws when
// the privacy terms were not agreed first.
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {

    public BaiduMapSDKException(String message) {
        super(message);
    }
}

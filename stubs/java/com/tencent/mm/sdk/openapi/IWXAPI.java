// Stand-in for the WeChat open SDK (IWXAPI). The sign-in/share service can't be had: a plain
// stand-in with only the call the app makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);
}

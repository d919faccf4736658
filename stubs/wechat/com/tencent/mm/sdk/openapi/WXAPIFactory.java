// Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi), which is not served: only the members the
// meeting code calls; a share is written to the log (tag "WXAPI") instead of going to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			// Always returns true, unlike WeChat's sendReq, which returns false when the request
			// fails its checks.
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i("WXAPI", "sendReq app=" + appId + " scene=" + req.scene + " transaction=" + req.transaction
						+ " title=" + req.message.title + " description=" + req.message.description
						+ " url=" + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
				return true;
			}
		};
	}
}

// Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi), which is not served: only the members the
// meeting code calls; a share is written to the log (tag "WXAPI") instead of going to WeChat.
package com.tencent.mm.sdk.openapi;

/**
 * Unlike WeChat's class, implements no media-object interface.
 */
public class WXWebpageObject {
	public String webpageUrl;
}

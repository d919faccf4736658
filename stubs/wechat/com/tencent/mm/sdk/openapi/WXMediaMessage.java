// Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi), which is not served: only the members the
// meeting code calls; a share is written to the log (tag "WXAPI") instead of going to WeChat.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Keeps the Bitmap itself, whereas WeChat's version compresses it into thumbData.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}

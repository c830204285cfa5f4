/*
 * Shares a local image file through the WeChat and QQ SDKs. Each share method creates its SDK
 * handle the first time it is needed and reuses it after that. Two WeChat methods send the same
 * image request and differ only in the target scene. The two QQ methods differ only in the cflag
 * that opens the Qzone dialog. The Activity passed to the constructor is kept for the QQ calls,
 * and its application context is used for WeChat.
 */
package com.alsavel.poem.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class Share {
	
	private Context context = null;
	private Activity activity = null;
	
	/**
	 * Null until initWechatShare runs, which each WeChat share method triggers on first use.
	 */
	private IWXAPI wechatAPI = null;
	private Tencent tencentAPI = null;
	
	public Share(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}
	
	public void initWechatShare() {
		// The SDK needs registerApp with the same app id before sendReq is used.
		wechatAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		wechatAPI.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	public void initQQShare() {
		tencentAPI = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
	}
	
	public void shareToWechat(String imagePath) {
		if (wechatAPI == null) {
			initWechatShare();
		}
		if (wechatAPI != null) {
			WXImageObject imageObj = new WXImageObject();
			imageObj.imagePath = imagePath;
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObj;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// The current time in milliseconds serves as the request's transaction id, so requests
			// made in different milliseconds get different ids.
			req.transaction = String.valueOf(System.currentTimeMillis());
			
			wechatAPI.sendReq(req);
		}
	}
	
	/**
	 * Same as shareToWechat except that the scene is set to the Timeline, which shareToWechat
	 * leaves unset.
	 */
	public void shareToWechatMoments(String imagePath) {
		if (wechatAPI == null) {
			initWechatShare();
		}
		if (wechatAPI != null) {
			WXImageObject imageObj = new WXImageObject();
			imageObj.imagePath = imagePath;
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObj;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			
			wechatAPI.sendReq(req);
		}
	}
	
	/**
	 * The result of the share is delivered to the given listener.
	 */
	public void shareToQQ(String sharePicPath, IUiListener listener) {
		if (tencentAPI == null) {
			initQQShare();
		}
		if (tencentAPI != null) {
			Bundle params = new Bundle();
			params.putString("imageLocalUrl", sharePicPath);
			params.putString("appName", "为你作诗");
			// 5: image share
			params.putInt("req_type", 5);
			tencentAPI.shareToQQ(activity, params , listener);
		}
	}
	
	public void shareToQzone(String sharePicPath, IUiListener listener) {
		if (tencentAPI == null) {
			initQQShare();
		}
		if (tencentAPI != null) {
			Bundle params = new Bundle();
			params.putString("imageLocalUrl", sharePicPath);
			params.putString("appName", "为你作诗");
			// Same Bundle as shareToQQ; only the cflag below differs.
			params.putInt("req_type", 5);
			// Open the Qzone share dialog
			params.putInt("cflag", 1);
			tencentAPI.shareToQQ(activity, params , listener);
		}
	}
}

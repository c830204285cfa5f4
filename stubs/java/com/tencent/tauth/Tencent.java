// Stand-in for the QQ SDK's entry point (com.tencent.tauth is not served); see README.
// It sends nothing: shareToQQ answers onComplete when "imageLocalUrl" names a file that exists,
// else onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;

public class Tencent {

	/**
	 * Both arguments are ignored here; the QQ SDK builds its instance from them.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String path = params.getString("imageLocalUrl");
		if (path != null && new File(path).isFile()) {
			listener.onComplete(params);
		} else {
			listener.onError(new UiError(-1, "no image at " + path));
		}
	}
}

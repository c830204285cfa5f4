// Stand-in for the QQ SDK's share listener (com.tencent.tauth is not served); see README.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

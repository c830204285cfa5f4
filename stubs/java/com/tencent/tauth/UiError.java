// Stand-in for the QQ SDK's error type (com.tencent.tauth is not served); see README.
package com.tencent.tauth;

public class UiError {
	public final int errorCode;
	public final String errorMessage;

	/**
	 * Lacks the SDK's errorDetail field.
	 */
	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}

/*
 * Stand-in for QQ Connect's answer callback: the stand-ins call onComplete with a JSONObject.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

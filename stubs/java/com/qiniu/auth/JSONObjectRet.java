/*
 * Qiniu upload, small working replacement: the answer of an upload, called on the thread that
 * started it (the main thread): onSuccess with the JSON answer, e.g. {"hash": ..., "key": ...},
 * onFailure with the cause, onProcess with bytes sent so far.
 */
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {

	public abstract void onProcess(long current, long total);

	public abstract void onSuccess(JSONObject resp);

	public abstract void onFailure(Exception ex);
}

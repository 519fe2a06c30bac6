/*
 * Adapts the loopj HTTP callbacks to an OnJsonResultListener by unwrapping a JSON envelope. The
 * response body is parsed as an object. A non-zero status is passed on as the error code, and
 * status 0 has its data member decoded with Gson into typeParameterClass. Any parse or decode
 * error reports -1, and a failed HTTP request reports -2. Each handler adds itself to inFlight
 * when constructed and removes itself in onFinish.
 */
package com.velmenia.utracker.interfaces;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velmenia.utracker.utils.ULog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MyAsyncHttpResponseHandler<T> extends AsyncHttpResponseHandler {
	
	/**
	 * loopj 1.4.4 reaches a handler only through a weak reference while its answer waits for the
	 * main thread, so a garbage collection in between lost the answer: each handler is held here
	 * until its request has finished.
	 */
	private static final Set<Object> inFlight = Collections.synchronizedSet(new HashSet<Object>());

	private OnJsonResultListener<T> mListener;
	final Class<T> typeParameterClass;  
	
	public MyAsyncHttpResponseHandler(OnJsonResultListener<T> listener, Class<T> typeParameterClass) {
		this.mListener = listener;
		this.typeParameterClass = typeParameterClass;
		inFlight.add(this);
	}

	@Override
	public void onFinish() {
		inFlight.remove(this);
	}
	
	private OnJsonResultListener<T> getListener() {
		return mListener;
	}
	
	@Override
	public void onSuccess(final String content) {
		JsonParser parser = new JsonParser();
		// The try also covers the listener's own onSuccess, so an exception thrown there is
		// reported as onFailure(-1) after onSuccess has already run.
		try {
			JsonElement jsElement = parser.parse(content);

			JsonObject jsObject = jsElement.getAsJsonObject();

			// A missing status field, or a non-zero status without a message field, throws a
			// NullPointerException, which ends as -1 instead of the server's code.
			if ((jsObject.get("status").getAsInt()) != 0) {
				ULog.log("***wrong message***: " + jsObject.get("message").getAsString());
				getListener().onFailure(jsObject.get("status").getAsInt());
			} else {
				ULog.log("***success data***: " + content);
				Gson gson = new GsonBuilder().create();
				getListener().onSuccess(gson.fromJson(jsObject.get("data").toString(), typeParameterClass));
			}
		} catch (Exception e) {
			ULog.log("***exception data***: " + content);
			getListener().onFailure(-1);
		}
	}

	@Override
	public void onFailure(Throwable error, final String content) {
		ULog.log("****fail data*****: " + content);
		getListener().onFailure(-2); // HTTP请求失败默认错误号是-2
	}
}

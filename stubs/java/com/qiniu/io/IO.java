/*
 * Qiniu upload, small working replacement for Qiniu's upload SDK: putFile sends the file through
 * the app's loopj client as a multipart POST (fields token, key when one is given, the extra
 * params, and file) to the system property qiniu.upload_url, the replacement server here, and
 * hands its JSON answer to the JSONObjectRet.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.auth.JSONObjectRet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IO {
	/** No key: the storage picks one and answers it. */
	public static final String UNDEFINED_KEY = null;
	private static final AsyncHttpClient client = new AsyncHttpClient();
	/** loopj 1.4.4 holds a handler only weakly while its answer waits for the main thread: held here until done. */
	private static final Set<Object> inFlight = Collections.synchronizedSet(new HashSet<Object>());

	public static void putFile(Context context, String token, String key, Uri uri, PutExtra extra, final JSONObjectRet ret) {
		RequestParams params = new RequestParams(extra.params);
		params.put("token", token);
		if (key != null) {
			params.put("key", key);
		}
		try {
			if ("file".equals(uri.getScheme())) {
				params.put("file", new File(uri.getPath()));
			} else {
				params.put("file", context.getContentResolver().openInputStream(uri), uri.getLastPathSegment());
			}
		} catch (IOException e) {
			ret.onFailure(e);
			return;
		}
		String url = System.getProperty("qiniu.upload_url", "http://upload.qiniu.example/");
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				inFlight.remove(this);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				ret.onProcess(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					ret.onSuccess(new JSONObject(new String(responseBody, "UTF-8")));
				} catch (JSONException | IOException e) {
					ret.onFailure(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ret.onFailure(error instanceof Exception ? (Exception) error : new Exception(error));
			}
		};
		inFlight.add(handler);
		client.post(context, url, params, handler);
	}
}

/*
 * Callback for a decoded JSON response: either the typed result or an integer error code.
 */
package com.velmenia.utracker.interfaces;

public interface OnJsonResultListener<T> {
	
	public void onSuccess(T result);

	public void onFailure(int errorCode);
}

/*
 * Callback that receives one text message and returns a boolean whose meaning the caller defines.
 */
package com.velmenia.utracker.interfaces;

public interface OnSocketListener {

	public boolean onMessage(String message);
}

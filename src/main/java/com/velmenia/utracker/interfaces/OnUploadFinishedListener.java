/*
 * Callback invoked with the destination URL once an upload has completed.
 */
package com.velmenia.utracker.interfaces;

public interface OnUploadFinishedListener {
	
	public void onUploadFinished(String destUploadUrl);
}

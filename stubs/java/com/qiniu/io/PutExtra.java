/*
 * Qiniu upload, small working replacement: extra form fields sent along with an upload.
 */
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {
	public HashMap<String, String> params = new HashMap<String, String>();
}

/*
 * Title, description and URL for sharing content.
 */
package com.velmenia.utracker.vo;

public class ShareVo {
	public String title;
	public String description;
	public String url;
}

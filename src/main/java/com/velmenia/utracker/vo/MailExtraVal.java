/*
 * Holds a post id, used as extra data on a mail item.
 */
package com.velmenia.utracker.vo;

public class MailExtraVal {
	public int post;
}

/*
 * Result holding an int msg code after a user is saved.
 */
package com.velmenia.utracker.vo;

public class SaveUserResult {
	public int msg;

}

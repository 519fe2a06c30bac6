/*
 * Result of a goal post action: a done flag and a vote index.
 */
package com.velmenia.utracker.vo;

public class ResultGoalPost {
	public boolean done = false;
	public int voteIndex = 0;
}

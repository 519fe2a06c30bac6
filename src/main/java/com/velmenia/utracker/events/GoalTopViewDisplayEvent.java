/*
 * Holds one flag, shouldShow, which the constructor sets.
 */
package com.velmenia.utracker.events;

public class GoalTopViewDisplayEvent {
	public boolean shouldShow;
	
	public GoalTopViewDisplayEvent(boolean show){
		this.shouldShow = show;
	}
}

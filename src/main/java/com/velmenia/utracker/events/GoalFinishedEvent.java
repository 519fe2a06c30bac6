/*
 * Carries a done flag and an isSync flag, both set by the constructor; isCommont stays false
 * unless assigned directly.
 */
package com.velmenia.utracker.events;

public class GoalFinishedEvent {
    public boolean done = false;
    public boolean isSync = false;
    public boolean isCommont = false;

    public GoalFinishedEvent(boolean done, boolean isSync) {
        this.done = done;
        this.isSync = isSync;
    }
}

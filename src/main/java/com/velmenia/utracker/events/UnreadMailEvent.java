/*
 * Holds one int, count, which the constructor sets.
 */
package com.velmenia.utracker.events;

public class UnreadMailEvent {
    public int count;
    public UnreadMailEvent(int count){
        this.count = count;
    }
}

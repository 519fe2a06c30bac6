/*
 * Holds one int, number, which the constructor sets.
 */
package com.velmenia.utracker.events;

public class BadgeDisplayEvent {
    public int number;
    public BadgeDisplayEvent(int num){
        this.number = num;
    }
}

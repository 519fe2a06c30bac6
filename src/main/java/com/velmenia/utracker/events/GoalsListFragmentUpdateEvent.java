/*
 * Declares no fields or methods, so an instance carries nothing but its type.
 */
package com.velmenia.utracker.events;

public class GoalsListFragmentUpdateEvent {

}

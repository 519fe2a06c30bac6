package com.velmenia.utracker.vo;

/**
 * Result type for responses that carry no data.
 */
public class ResultNull {

}

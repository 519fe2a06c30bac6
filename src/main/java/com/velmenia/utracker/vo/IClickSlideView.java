/*
 * Callback for a click on a slide view, with one no-argument handler.
 */
package com.velmenia.utracker.vo;

public interface IClickSlideView {
	public void onClickSlideViewHandler();

}

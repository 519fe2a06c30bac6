/*
 * Attaches and returns the SlideView linked to a list item.
 */
package com.velmenia.utracker.vo;

import com.velmenia.utracker.ui.list.SlideView;

public interface ISlideView {
	public void setSlideView(SlideView slideView);
	public SlideView getSlideView();

}

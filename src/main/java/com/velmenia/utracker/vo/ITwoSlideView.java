/*
 * Second interface with the same SlideView setter and getter pair.
 */
package com.velmenia.utracker.vo;

import com.velmenia.utracker.ui.list.SlideView;

public interface ITwoSlideView {

    public void setSlideView(SlideView slideView);

    public SlideView getSlideView();
}

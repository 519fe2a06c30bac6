/*
 * Goal list item with counts that carries its own SlideView for swipe handling.
 */
package com.velmenia.utracker.vo;

import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.ui.list.SlideView;

public class TargetVo implements IVo, ISlideView {
    public String title;
    public int done;
    public int puked;
    public Goal goal;
    public int int1;
    public int int2;

    /**
     * Stays null until setSlideView is called.
     */
    private SlideView slideView;

    @Override
    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public SlideView getSlideView() {
        return slideView;
    }
}

/*
 * Plaza screen data with a top row of goal items and a content list.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;

public class PlazaDataVo implements IVo {

    public PlazaTopItemVo[] top;
    public PlazaListVo[] list;

    /**
     * Inner, non-static class whose goal_id and goal_name keys map through SerializedName.
     */
    public class PlazaTopItemVo {

        @SerializedName("goal_id")
        public int goalId;
        @SerializedName("goal_name")
        public String goalName;
        public String image;
    }

    /**
     * List entry holding a title, content, image and category number.
     */
    public class PlazaListVo implements IVo {

        public String title;
        public String content;
        public String image;
        public int category;
    }
}

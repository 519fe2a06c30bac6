/*
 * Search result whose JSON key userVo maps to an array of UserTable.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;
import com.velmenia.utracker.dao.UserTable;

public class SearchVo implements IVo{
	
	@SerializedName("userVo")
    public UserTable[] userVoList;
}

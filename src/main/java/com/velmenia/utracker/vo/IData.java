/*
 * Receives a data object and a Handler for calling back.
 */
package com.velmenia.utracker.vo;

import android.os.Handler;

public interface IData {

    public void setData(IVo vo);

    public void setCallHandler(Handler mHandler);
}

/*
 * Handles the outcome of a QQ share: each callback closes the shared waiting dialog through Util,
 * and completion or error also shows a toast.
 */
package com.velmenia.utracker.sdk.tencent;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 接口的默认回调：关掉等待框，提示分享结果
 */
public class BaseUIListener implements IUiListener {
    private Context mContext;

    public BaseUIListener(Context context) {
        mContext = context;
    }

    @Override
    public void onComplete(Object response) {
        Util.dismissDialog();
        Util.toastMessage(mContext, "分享成功！");
    }

    @Override
    public void onError(UiError e) {
        Util.dismissDialog();
        Util.toastMessage(mContext, "分享失败！");
    }

    @Override
    public void onCancel() {
        // A cancel only closes the dialog and shows no toast.
        Util.dismissDialog();
    }
}

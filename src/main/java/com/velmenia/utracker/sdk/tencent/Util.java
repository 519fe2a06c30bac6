/*
 * Shared waiting dialog and toast helpers for QQ login and sharing; one static field holds the
 * dialog that showProgressDialog opens and dismissDialog closes.
 */
package com.velmenia.utracker.sdk.tencent;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * QQ 登录和分享用的提示和等待框
 */
public class Util {
    private static ProgressDialog mProgressDialog;

    /**
     * 任意线程都可调用：提示在主线程显示
     */
    public static void toastMessage(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 同时只有一个等待框；message 为 null 时显示“请稍候...”
     */
    public static void showProgressDialog(Context context, String title, String message) {
        // Closes any earlier dialog first, so the static field never loses track of one still on
        // screen.
        dismissDialog();
        mProgressDialog = ProgressDialog.show(context, title, message == null ? "请稍候..." : message);
    }

    public static void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            mProgressDialog = null;
        }
    }
}

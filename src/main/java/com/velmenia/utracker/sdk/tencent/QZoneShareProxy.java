/*
 * Builds Tencent SDK share requests as Bundles and sends them either to QZone or to the QQ client.
 * QZShare fills in the title, summary, target URL and a one-element image list, then passes the
 * Bundle to doShareToQzone. doShareToQzone creates a Tencent instance and starts the QZone share
 * on a new thread; when the share completes it shows a toast and finishes the calling activity.
 * shareToQQ builds a similar Bundle with a single image URL string and an app name, and reports
 * back through BaseUIListener. Each share call replaces the shared tencent field with a new
 * instance.
 */
package com.velmenia.utracker.sdk.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShareProxy {
    /**
     * Starts at 5, but QZShare sets it to 1 before it is put in the Bundle, so the shown code
     * never sends 5.
     */
    private int  shareType = 5;
    private Tencent tencent;
    /**
     * QQ空间分享接口参数设置
     * @param ptitle：需要分享的标题  title
     * @param psummary: 需要分享的摘要  psummary
     * @param ptargetUrl：需要跳转的链接  ptargetUrl
     * @param pimageUrl：需要分享的头图的链接  String  pimageUrl
     * @param activity
     */
    public void  QZShare(String ptitle,String psummary,String ptargetUrl,String pimageUrl,final Activity activity) {

        shareType = 1;

        final Bundle params = new Bundle();
        params.putInt("req_type", shareType);
        params.putString("title", ptitle);
        params.putString("summary", psummary);
        params.putString("targetUrl", ptargetUrl);
        // The QZone request takes its image as a string list under "imageUrl", so the single URL
        // goes into a one-element list; a null pimageUrl becomes a null entry in that list.
        final ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(pimageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(params, activity);
    }
    /**
     * 执行分享
     * @param params
     * @param activity
     */
    private void doShareToQzone(final Bundle params, final Activity activity) {
        //QZone分享
        tencent = Tencent.createInstance("YOUR_QZONE_APP_ID", activity);

        // The SDK share call runs on a separate thread, while the listener below works with the
        // activity to show a toast and finish it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQzone(activity, params, new IUiListener() {
                    public void onComplete(Object response) {
                        Util.toastMessage(activity, "分享成功！");
                        // Closes the activity that started the share once QZone reports
                        // completion.
                        activity.finish();
                    }

                    public void onError(UiError e) {
                    }

                    public void onCancel() {
                    }
                });
            }
        }).start();

    }
    /**
     * 直接调用qq客户端进行app分享
     * @param context:context
     * @param appName：应用名称  appName   String
     * @param title：需要分享的标题  title
     * @param des:需要分享的描述  des
     * @param targetUrl：需要跳转的链接  targetUrl
     * @param imageUrl：需要分享的头图的链接  String  imageUrl
     */
    public void shareToQQ(Context context,String appName,String title, String des,String targetUrl,String imageUrl){
        tencent = Tencent.createInstance("YOUR_QZONE_APP_ID", context);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",title);
        params.putString("summary",des);
        params.putString("targetUrl", targetUrl);
        // Unlike the QZone path, the QQ share takes the image URL as a plain string, not a list.
        params.putString(
                "imageUrl",imageUrl);
        params.putString("appName", appName);

        // The cast needs context to be an Activity; passing any other Context throws
        // ClassCastException here.
        tencent.shareToQQ((Activity) context, params, new BaseUIListener(context));

    }
}

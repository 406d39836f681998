/*
 * Creates the WeChat and QQ SDK handles from fixed app id constants when constructed. It also
 * stores a share name, description and URL set by the caller. qqShare sends a caller-built Bundle
 * to QQ when the QQ client is installed and otherwise prompts for it. The outcome of each QQ share
 * is reported by toast.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import core.eamp.cc.bases.utils.ToastManager;

public class ShareUtil {

    private Context mContext;
    private String name = "";
    private String url = "";
    private String desc = "";
    private Tencent mTencent;
    private ShareUiListener mIUiListener;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private IWXAPI wxApi = null;

    public ShareUtil(Context mContext){
        this.mContext = mContext;
        wxApi = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, false);
        // The QQ instance is bound to the application context rather than the context passed in.
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
    }

    /**
     * qqShare does not read these fields; it sends only the Bundle it is given.
     */
    public void setShareData(String name, String desc, String url){
        this.name = name;
        this.desc = desc;
        this.url = url;
    }

    //构建一个Req
    private String buildTransaction(final String type) {
        // Produces a unique-ish id for a request: null gives just the current millis, and "img" at
        // 1700000000000 gives "img1700000000000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }



    public void shareToWechat(boolean isFriend, Bitmap thumb) {

    }


    public void shareImgToWechat(boolean isFriend, Bitmap thumb) {

    }

    /**
     * qq分享
     *
     * @param activity
     * @param params
     */
    public void qqShare(Activity activity,Bundle params) {
        // The install check comes first, because sharing needs the QQ client.
        if (mTencent.isQQInstalled(activity)) {
            // A new listener is made for each share, and each one toasts the outcome through
            // mContext.
            mTencent.shareToQQ(activity, params, new ShareUiListener());
        } else {
            ToastManager.getInstance(mContext).showToast("请下载最新版本的QQ客户端！");
        }
    }

    /**
     * Turns each QQ share outcome (complete, error or cancel) into a matching toast.
     */
    private class ShareUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            ToastManager.getInstance(mContext).showToast("QQ分享成功！");
        }

        @Override
        public void onError(UiError uiError) {
            ToastManager.getInstance(mContext).showToast("QQ分享失败！");
        }

        @Override
        public void onCancel() {
            ToastManager.getInstance(mContext).showToast("QQ分享取消！");
        }
    }
}

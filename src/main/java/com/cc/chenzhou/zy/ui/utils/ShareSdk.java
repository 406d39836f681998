/*
 * Keeps one shared instance that registers the app with the WeChat SDK and holds the resulting
 * API. It also prepares share thumbnails: a URL is loaded through Glide into a 150 by 150
 * centre-cropped bitmap. That bitmap is encoded to bytes with the JPEG quality stepped down until
 * it fits a size limit.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 集成分享
 */
public class ShareSdk {
    private static ShareSdk shareSdk;
    private Context mContext;
    private IWXAPI api;

    /**
     * The context from the first call is kept; contexts passed later are ignored.
     */
    public static ShareSdk getInstance(Context mContext){
        if(shareSdk == null){
            shareSdk = new ShareSdk(mContext);
        }
        return shareSdk;
    }


    public ShareSdk(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * getWeiXinApi returns null until this has been called.
     */
    public void regToWx(String appId){
        api = WXAPIFactory.createWXAPI(mContext, appId, true);
        // 将应用的appId注册到微信
        api.registerApp(appId);
    }

    public IWXAPI getWeiXinApi(){
        return api;
    }

    public Bitmap getThumbData(Context mContext,String url) {
        // A null or empty URL returns null without loading.
        if (!"".equals(url) && url != null) {
            Bitmap bitmap = null;
            try {
                // get() blocks until the image is loaded. Any failure is logged and gives a null
                // bitmap.
                bitmap = Glide.with(mContext).load(url).asBitmap().centerCrop().into(150, 150).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        return null;
    }

    public byte[] bitmapBytes(Bitmap bitmap, int maxkb) {
        if (bitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = null;

            try {
                baos = new ByteArrayOutputStream();
                // The PNG pass sets the starting size. If it exceeds maxkb, compared as a byte
                // count, JPEG is tried at 100, 90 and so on down to 20, nine attempts. The loop
                // stops at 10, so the result can still exceed the limit.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                int options = 100;

                while (baos.toByteArray().length > maxkb && options != 10) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 10;
                }
            } catch (Exception e) {
            }

            // Exceptions are swallowed, so this returns whatever the stream last held.
            return baos.toByteArray();
        }
    }

}

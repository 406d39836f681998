/*
 * Shared helpers for an Activity that hosts a WebView: the constructor configures the view, and
 * the other methods answer page requests by writing API cookies, building toolbar menus from a
 * JSON description, sharing links through the WeChat SDK, saving images, dialing or texting,
 * opening the contact chooser, uploading files and downloading files with progress. Every method
 * works through the context and webView captured at construction. The download thread and its
 * progress dialog share the urlConnection field, so closing the dialog can drop an ongoing
 * transfer. Results go back to the page through JavaScript calls, to the caller's Handler as
 * messages, or to the Activity through startActivityForResult.
 */
package com.cc.chenzhou.zy.ui.activity.webview;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity;
import com.cc.chenzhou.zy.ui.utils.BitmapUtil;
import com.cc.chenzhou.zy.ui.utils.ShareSdk;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.AESUtils;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.FileUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.upload.RestFileEngine;

import creator.eamp.cc.contact.db.entity.Contact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**

 webview 共有的方法

 */
public class WebViewFun {

    /**
     * Menu item id of the refresh button that abilittBaronloadMenu appends last; group and order
     * are derived from it as 2501 and 2502.
     */
    protected static final int REFRESH_ID= 2500;
    private WebView webView;
    private Activity context;
    /**
     * Connection of the current download; written by the download thread and read by the dialog's
     * dismiss listener so that closing the dialog disconnects it, which ends the blocking read. It
     * is set back to null once the transfer finishes.
     */
    private HttpURLConnection urlConnection;
    /**
     * Handler message codes sent by downloadFile: UPDATE_PROGRESS_OK carries the percent in arg1,
     * and DOWN_LOAD_OK marks the end of the transfer.
     */
    private final int UPDATE_PROGRESS_OK = 1005;
    private final int DOWN_LOAD_OK = 1006;
    /**
     * Read buffer for downloads (10240 bytes per read call).
     */
    private final int BUFFER_SIZE = 10 * 1024;
    /**
     * Applies the WebView settings once: zoom, wide viewport with overview mode, DOM storage and
     * JavaScript.
     */
    public WebViewFun(Activity context, WebView webView) {
        this.webView = webView;
        this.context = context;
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportZoom(true);// 支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // File access stays on for the view, while pages loaded from file URLs may not read other
        // files or other origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true); // 开启DOM存储
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        WebView.setWebContentsDebuggingEnabled(false);
        // Appends " client_Android dabecc" to the default user agent, so pages and servers can
        // recognize requests coming from this WebView.
        String userAgentString =  webView.getSettings().getUserAgentString();
        userAgentString = userAgentString+" client_Android dabecc";
        webView.getSettings().setUserAgentString(userAgentString);
    }

    // 设置cookie 用于API权限授权
    protected  void initCookie(String urlStr) {
        // Sets no cookies when DE.getUserId() is blank.
        if(StrUtils.isBlank(DE.getUserId())){
           return;
        }
        // The CAPID key is the first 16 characters of the user id. A shorter id leaves the key as
        // the empty string.
        String capid_key="";
        if(DE.getUserId().length()>=16)
          capid_key = DE.getUserId().substring(0,16);
        String capid_value_encrypt="";
        try {
            // If encryption throws, capid_value_encrypt keeps its empty default, and the CAPID
            // cookies are still written with an empty value.
            capid_value_encrypt = AESUtils.encryptAES(DE.getGlobalVar("categoryId"), capid_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies from earlier pages are cleared before the new values are set.
        cookieManager.removeSessionCookie();
        // The fixed API host gets the C2_COOKIE string and the CAPID cookie. The page's own origin
        // gets its cookies below.
        cookieManager.setCookie("http://api.campus.example/", DE.getGlobalVar("C2_COOKIE"));
        //设置公共的CAPID
        cookieManager.setCookie("http://api.campus.example/", "CAPID="+capid_value_encrypt.trim());

        String domain="";
        try {
            URI uri = URI.create(urlStr);
            domain = new URI(uri.getScheme(),uri.getUserInfo(),uri.getHost(),uri.getPort(),null, null, null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The page origin receives the C2AT access token and the same CAPID value as the API host.
        cookieManager.setCookie(domain, "C2AT="+ DE.getGlobalVar("C2_ACCESS_TOKEN"));
        cookieManager.setCookie(domain, "CAPID="+capid_value_encrypt.trim());
        // Flushes the cookies through CookieSyncManager, whose instance is created at the start of
        // this method.
        CookieSyncManager.getInstance().sync();

    }



    /**
     * Builds a webpage message for url and sends it through ShareSdk's Weixin API. type 0 targets
     * a chat session and any other value targets the timeline. A toast is shown instead when the
     * client app is not installed.
     */
    protected void shareToWeixin(String url,int type, String content, String title,  Bitmap bmp) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The thumbnail is always scaled to 100x100. Without a bitmap, the launcher icon is used.
        if(bmp!=null) {
            bmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
            msg.setThumbImage(bmp);
        }else {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            thumb = Bitmap.createScaledBitmap(thumb, 100, 100, true);
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if(type == 0){
            req.scene = SendMessageToWX.Req.WXSceneSession;
            msg.title = title;
            msg.description = content;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            msg.title = title;
            msg.description = content;
        }

        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if(ShareSdk.getInstance(context).getWeiXinApi().isWXAppInstalled()){
            ShareSdk.getInstance(context).getWeiXinApi().sendReq(req);
        }else{
            ToastManager.getInstance(context).showToast("您还未安装微信客户端");
        }
    }


    /**
     * Fetches url through Glide's cache at original size and copies the file into /EAMP/Camera/ on
     * external storage. downloadOnly(...).get() blocks until the file is available, so the caller
     * must not be on the main thread. Any failure is only printed.
     */
    protected void getGlideCachePic(final String url ) {
        File file = null;
        try {
            file = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            String SD_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            String root_path = SD_path+"/EAMP/Camera/";
            // Names each copy by the current millisecond, e.g. 1700000000000.jpg.
            File createPic = new File(root_path + System.currentTimeMillis() + ".jpg");
            if (!createPic.getParentFile().exists()) {
                createPic.getParentFile().mkdirs();
            }
            fileCopy(file, createPic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies from into to in 1 KB chunks, then posts a toast on the UI thread. The toast runs only
     * when the copy finishes without an exception, because any failure jumps to the outer catch.
     */
    private void fileCopy(File from, File to) {
        try {
            try (FileInputStream fis = new FileInputStream(from);
                 FileOutputStream fos = new FileOutputStream(to)) {
            byte[] temp = new byte[1024];
            int i;
            while ((i = fis.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fis.close();
            fos.close();
            }

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.getInstance(context).showToast("图片已保存至 /EAMP/Camera/");
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds the toolbar menu from the JSON in abilityStr and records each item's JavaScript
     * function name in barAbiliyFunMap, keyed by the item id as a string. Gson parses JSON objects
     * into Map and arrays into List, which the instanceof checks rely on. A "backfun" value is
     * stored under the key "backfun". Right buttons get ids 200+i, more-menu entries get 2000+i,
     * and the refresh button is always added last.
     */
    protected void abilittBaronloadMenu(final Toolbar toolbar, final HashMap<String, String> barAbiliyFunMap, String abilityStr) {

        // Clears the whole menu first, so a new call replaces the items from an earlier call.
        toolbar.getMenu().clear();
        Map<String, Object> abilityMap = new Gson().fromJson(abilityStr, HashMap.class);
        StrUtils.isBlank(abilityMap.get("title"));
        if(!StrUtils.isBlank(abilityMap.get("backfun"))) {
            barAbiliyFunMap.put("backfun", abilityMap.get("backfun").toString());
        }

        // Right buttons come from the "rightbutton" list. Entry i gets group 300+i, id 200+i and
        // order 100+i, e.g. the second entry gets 301, 201 and 101. Entries that are null or not
        // objects are skipped, and their index is still used up.
        if(!StrUtils.isBlank(abilityMap.get("rightbutton"))&&(abilityMap.get("rightbutton") instanceof List)){
            final List rightbutton = (List) abilityMap.get("rightbutton");
            int rightItemSize = rightbutton.size();
            for(int i=0;i<rightItemSize && rightbutton.size()>0;i++){
                if(rightbutton.get(i)!=null&&(rightbutton.get(i) instanceof Map)){
                    final Map rightMap = (Map)(rightbutton.get(i));
                    String rightIconurl = StrUtils.o2s(rightMap.get("iconurl"));
                    if(StrUtils.isBlank(rightIconurl)){
                        // Without an iconurl the item is added right away as a text item with the
                        // "fundesc" title.
                        toolbar.getMenu().removeItem(i+200);
                        toolbar.getMenu().add(i+300,i+200, i+100,StrUtils.o2s(rightMap.get("fundesc"))).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        barAbiliyFunMap.put(String.valueOf(i+200), rightMap.get("fun").toString());
                    }else {
                        final int finalI = i;
                        // With an iconurl the item is added only when Glide delivers the bitmap,
                        // so it may appear after this method has returned. If the image never
                        // loads, that button is never added.
                        Glide.with(context).load(StrUtils.o2s(rightMap.get("iconurl")))
                                .asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Drawable drawable = new BitmapDrawable(context.getResources(), resource);

                                // Scales the icon to fit 50 dp by 50 dp, and falls back to the
                                // unscaled drawable when uniformScale returns null.
                                Drawable scaleDrawable =BitmapUtil.uniformScale(DisplayUtil.dip2px(context,50),DisplayUtil.dip2px(context,50), drawable );
                                // An item with this id may already exist when the callback arrives
                                // late, so it is removed before the add, which keeps a second call
                                // from leaving two items with the same id.
                                toolbar.getMenu().removeItem(finalI+200);
                                toolbar.getMenu().add(finalI+300,finalI+200, finalI+100,StrUtils.o2s(rightMap.get("fundesc")))
                                        .setIcon(scaleDrawable!=null?scaleDrawable:drawable)
                                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                                barAbiliyFunMap.put(String.valueOf(finalI+200), rightMap.get("fun").toString());
                            }
                        });
                    }
                }
            }
        }


        // Overflow entries come from "morebutton.menu". Entry i gets group 3000+i, id 2000+i and
        // order 1000+i, with "meunname" as title and "meunfun" as the stored function.
        if(!StrUtils.isBlank(abilityMap.get("morebutton"))&&(abilityMap.get("morebutton") instanceof Map)){
            Map morebuttonMap = (Map) abilityMap.get("morebutton");
            if(!StrUtils.isBlank(morebuttonMap.get("menu"))&&(morebuttonMap.get("menu")instanceof List)){
                List meno = (List) morebuttonMap.get("menu");
                if(meno!=null&&meno.size()>0){
                    int menoSize = meno.size();
                    for(int i=0;i<menoSize;i++){
                        if(meno.get(i)!=null&&(meno.get(i) instanceof Map)){
                            Map meunMap = (Map)(meno.get(i));
                            toolbar.getMenu().removeItem(i+2000);
                            toolbar.getMenu().add(i+3000,i+2000, i+1000,meunMap.get("meunname").toString()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                            barAbiliyFunMap.put(String.valueOf(i+2000), meunMap.get("meunfun").toString());
                        }
                    }
                }
            }
        }

        // 添加一个点击刷新页面的按钮
        toolbar.getMenu().removeItem(REFRESH_ID);
        // The refresh item uses REFRESH_ID (2500) with order 2502, which sorts after the right
        // buttons (100+i) and after the overflow entries (1000+i) while fewer than 1502 of them
        // exist.
        toolbar.getMenu().add(REFRESH_ID+1,REFRESH_ID, REFRESH_ID+2,"刷新").setIcon(R.drawable.ic_refresh_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }

    /**
     * native拨打号码和发送短信
     *
     * @param params
     *            电话号码
     */
    protected void dialPhoneFromNative(String params) {
        // params is JSON with a "phone" field. The chooser dialog is shown on the UI thread,
        // because this method may be called from a JavaScript bridge thread.
        Map<String, Object> map = new Gson().fromJson(params, Map.class);
        if (map != null){
            final String tel = StrUtils.o2s(map.get("phone"));
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Position 0 is a call and position 1 is an SMS. Each asks for its own
                    // permission (CALL_PHONE or SEND_SMS) before acting.
                    String[] items = {"拨打电话","发送短信"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int position) {
                            AndPermission.with(context)
                                    .permission(position == 0 ? Manifest.permission.CALL_PHONE : Manifest.permission.SEND_SMS)
                                    .callback(new PermissionListener() {
                                        @Override
                                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                                            // ACTION_CALL dials at once, without the dialer's
                                            // confirmation. The SMS branch opens an SMS composer
                                            // addressed to the number.
                                            if (position == 0) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_CALL);
                                                intent.setData(Uri.parse("tel:" + tel));
                                                context.startActivity(intent);
                                            } else {
                                                Uri uri = Uri.parse("smsto:" + tel);
                                                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                                context.startActivity(intent);
                                            }

                                        }

                                        @Override
                                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                                            ToastManager.getInstance(context).showToast(position == 0 ? "未获取到拨打电话的权限,请去设置里面授予" : "未获取到发送短信的权限,请去设置里面授予");
                                        }
                                    }).start();

                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * 选择联系人
     */
    protected void chooseContactsFromNav(Map<String, Object> params, final int rqCode) {
        // Opens MyUserChooseActivity for result rqCode. When params has a non-empty "checkUsers"
        // list, those users are first loaded from the server and passed as preselected contacts.
        Map<String, Object> params1 = new HashMap<>();
        if (params.get("checkUsers") != null && (params.get("checkUsers") instanceof List)){
            final List checkUserIds = (List) params.get("checkUsers");
            if(checkUserIds.size() > 0){
                params1.put("userId", checkUserIds);
                // Queries /app/v1/saasusers with the id list as "userId". Only a successful reply
                // with a non-empty "data" list starts the chooser, so a failed or empty reply
                // opens nothing.
                ServerEngine.serverCallRest("GET", "/app/v1/saasusers", params1, null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String url, Map<String, Object> data, boolean success, int errorCode,
                                                  String message, Map<String, Object> params) {
                        if(success == true){
                            if(data !=null){
                                final ArrayList<Contact> lastSelect = new ArrayList<>();
                                // Each map in the reply's "data" list becomes a Contact, and the
                                // whole list goes to the chooser under the Serializable extra
                                // "data".
                                List<Map<String, Object>> modelField = (List)data.get("data");
                                if(modelField !=null && modelField.size()>0){
                                    for (Map<String, Object> entry :  modelField) {
                                        Contact contact = new Contact(entry);
                                        lastSelect.add(contact);
                                    }
                                    // The chooser is started on the UI thread, because the network
                                    // callback may run elsewhere.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data",lastSelect);
                                            intent.putExtras(bundle);
                                            intent.setClass(context, MyUserChooseActivity.class);
                                            context.startActivityForResult(intent,rqCode);
                                        }
                                    });
                                }
                            }

                        }
                        return false ;
                    }
                }, false);
            }else{
                // An empty list, a missing list or a value that isn't a list opens the chooser
                // with no preselection.
                Intent intent = new Intent();
                intent.setClass(context, MyUserChooseActivity.class);
                context.startActivityForResult(intent,rqCode);
            }
        }else{
             Intent intent = new Intent();
             intent.setClass(context, MyUserChooseActivity.class);
             context.startActivityForResult(intent,rqCode);
        }
    }


    /**
     * 上传文件，成功后回调页面的js方法
     * @param path 文件路径
     * @param jsCallBackFun js回调方法名
     */
    protected void uploadFileFormNav(final String path, final String jsCallBackFun) {
        // Uploads the file at path under the parameter "file". On success, the reply map is passed
        // as JSON to the page function named jsCallBackFun.
        Map<String, Object> mapPrams = new HashMap<>();
        mapPrams.put("file", path);
        RestFileEngine.upLoadFile(mapPrams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, final Map<String, Object> data, boolean success, int errorCode, String message, Map<String, Object> params) {
                // Nothing reaches the page when the upload fails or returns no data, so the page
                // gets no callback.
                if (success == true && data != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            // For example, jsCallBackFun "onUp" and data {"url":"a.jpg"} produce
                            // javascript:onUp({"url":"a.jpg"}).
                            String callBackName = jsCallBackFun+"("+gson.toJson(data)+")";
                            webView.loadUrl("javascript:"+callBackName);
                        }
                    });

                }
                return false;
            }
        });
    }


    /**
     * 下载文件
     * @param progressDialog 进程
     * @param syncUrl 下载文件的的URL
     * @param handler 各种通讯，网络消息
     */
    protected void downloadFile(ProgressDialog progressDialog, final String syncUrl, final Handler handler){

        // Shows progressDialog and streams syncUrl on a new thread into a Dabie folder under
        // StorageEngine.getFilePath(), sending progress percentages and a completion message to
        // handler, then tries to open the file. This method does not dismiss the dialog.
        Log.e("downloadFile_urlD",syncUrl);

        //进度条
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提示");
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setMessage("下载中...");
        progressDialog.setCancelable(false);

        // Cancel only dismisses the dialog. The dismiss listener below then disconnects the
        // transfer.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Reads urlConnection into a local so that a null check and a disconnect use the same
        // reference, even while the download thread changes the field.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HttpURLConnection connection = urlConnection;
                if (connection != null)
                    connection.disconnect();
            }
        });

        progressDialog.show();

        final Handler mHandler=handler ;

        // Network and file I/O run off the UI thread. Progress reaches the caller only through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fs = null;
                InputStream in = null;
                try {
                    URL url = new URL(syncUrl);
                    Log.e("downloadFile_urlD","开始下载");
                    // Stored in the field rather than a local, so the dismiss listener can reach
                    // this connection.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    // Asks for an uncompressed body, so the content length matches the bytes read,
                    // which the percentage below relies on.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    urlConnection.connect();
                    // getContentLength() is -1 when the server sends no length. In that case no
                    // progress messages are sent.
                    final long totalSize = urlConnection.getContentLength();
                    long downloadSize = 0;
                    in = urlConnection.getInputStream();

                    File file = new File(StorageEngine.getFilePath()+File.separator+"Dabie");

                    if (!file.exists()){
                        file.mkdirs();
                    }

                    try {
                        String suffix=DateUtil.getCurrentDateTime1();
                        String urlPath = url.getPath();
                        // An extension is kept only when the last '.' comes after the last '/'.
                        // "/files/report.pdf" gives "<datetime>.pdf", while "/v1.2/get" gives
                        // "<datetime>" with no extension.
                        if (urlPath.lastIndexOf('.') > urlPath.lastIndexOf('/')){
                            int lastIdx=urlPath.lastIndexOf('.');
                            suffix+="."+urlPath.substring(lastIdx+1);
                        }
                        Log.e("urlD_fileName: ",suffix);
                        file = new File(file, suffix);
                        fs = new FileOutputStream(file);
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int osread = 0;
                        int progess = 0;
                        // downloadSize counts the bytes written so far, and each pass writes only
                        // the osread bytes actually read.
                        while ((osread = in.read(buffer)) != -1) {
                            downloadSize += osread;
                            fs.write(buffer, 0, osread);
                            // For example, with totalSize 2048000 and downloadSize 1024000,
                            // 100*1024000/2048000 = 50. A message goes out only when the value
                            // changes, so there are at most about 100 progress messages.
                            // Multiplying first in long keeps small fractions from truncating to
                            // zero.
                            int percent = totalSize > 0 ? (int) (100 * downloadSize / totalSize) : progess;
                            if (percent != progess) {
                                progess = percent;
                                Message msg = Message.obtain();
                                msg.what = UPDATE_PROGRESS_OK;
                                msg.arg1 = progess;
                                mHandler.sendMessage(msg);
                            }
                        }
                        // Opening the file through FileUtil's MIME type and URI intent is
                        // attempted. If no app can open it, the exception is caught here and
                        // DOWN_LOAD_OK is still sent.
                        try{
                            String fileType= FileUtil.getMIMEType(file.getPath());
                            //打开文件
                            Intent intent= FileUtil.getUriIntent(context,fileType,file);
                            context.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Sent only when the read loop finished without an exception. Stream and
                        // connection errors skip it.
                        mHandler.sendEmptyMessage(DOWN_LOAD_OK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the file, the stream and the connection, and sets urlConnection
                        // back to null, so a later dismiss finds nothing to disconnect.
                        if (fs != null)
                            try {
                                fs.close();
                            } catch (IOException e) {
                            }
                        if (in != null)
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                            urlConnection = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fs != null)
                        try {
                            fs.close();
                        } catch (IOException e) {

                        }
                    if (in != null)
                        try {
                            in.close();
                        } catch (IOException e) {

                        }
                    // Covers failures before the inner try, such as a bad URL or a refused
                    // connection, where the connection must still be released.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = null;
                    }
                }
            }
        }).start();

    }

}

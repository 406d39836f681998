/*
 * Shows a web page in a WebView and gives page scripts native features through a JavaScript bridge
 * registered as "ecloud": each and_oc_* method parses a JSON argument with Gson, usually stores
 * its callback name in the shared callBack field, and starts a native flow such as the scanner,
 * contact picker, file picker, photo picker, location lookup or a sign-in request. Results return
 * through onActivityResult, takeSuccess, the location listener or mHandler, and are delivered by
 * loading "javascript:" + callBack + "(" + json + ")" into the WebView. Bridge methods do not run
 * on the main thread, so they reach views through runOnUiThread or by posting to mHandler. Because
 * callBack is a single field, a bridge request made before an earlier one returns replaces the
 * name the earlier result is sent to. When started with type "course", the toolbar is swapped for
 * a week dropdown and a five/seven day switch that reload the course page.
 */
package com.cc.chenzhou.zy.ui.activity.webview;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.JsLocationBean;
import com.cc.chenzhou.zy.bean.JsUploadImgParamBean;
import com.cc.chenzhou.zy.bean.TaskBean;
import com.cc.chenzhou.zy.ui.utils.LocationHelper;
import com.cc.chenzhou.zy.ui.utils.QrAnalyzeUtil;
import com.cc.chenzhou.zy.ui.utils.UploadUtils;
import com.cc.chenzhou.zy.ui.views.dropWindow.DropWindowGridItemBean;
import com.cc.chenzhou.zy.ui.views.dropWindow.DropWindowSingleSelectedListener;
import com.cc.chenzhou.zy.ui.views.dropWindow.GridItemDropWindow;
import com.google.gson.Gson;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.takephoto.app.TakePhoto;
import core.eamp.cc.bases.takephoto.app.TakePhotoImpl;
import core.eamp.cc.bases.takephoto.compress.CompressConfig;
import core.eamp.cc.bases.takephoto.model.InvokeParam;
import core.eamp.cc.bases.takephoto.model.TContextWrap;
import core.eamp.cc.bases.takephoto.model.TImage;
import core.eamp.cc.bases.takephoto.model.TResult;
import core.eamp.cc.bases.takephoto.permission.InvokeListener;
import core.eamp.cc.bases.takephoto.permission.PermissionManager;
import core.eamp.cc.bases.takephoto.permission.TakePhotoInvocationHandler;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.views.ShareBottomDialog;
import core.eamp.cc.bases.utils.FileUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.http.TokenHelper;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.im.ui.controller.ImageShowActivity;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TakeResultListener so the photo picker reports selected images to takeSuccess, and
 * InvokeListener so the TakePhoto proxy built in getTakePhoto asks invoke for a permission check
 * before running a pick.
 */
public class EampWebActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private Toolbar toolbar;
    private WebView webView;
    private SmoothProgressBar myProgressBar;
    /**
     * Time of the last handled back press; onBackPressed ignores any press that comes within 300
     * ms of it.
     */
    private long exitTime = 0;
    private ShareBottomDialog shareBottomDialog;

    /**
     * Starts as the intent's "url" extra and is replaced by each URL that shouldOverrideUrlLoading
     * does not treat as another site; the token broadcast receiver uses it to set cookies again.
     */
    private String url4Load; //web页面初始路径
    private String web_ability;
    /**
     * Maps the key "backfun" and toolbar menu item ids, as strings, to JavaScript expressions;
     * webViewFun.abilittBaronloadMenu fills it from page data, and the navigation icon, back key
     * and menu clicks run the stored text.
     */
    private HashMap<String, String> barAbiliyFunMap = new HashMap<>();
    private WebViewFun webViewFun;
    private WebFloatActionFun webFloatActionFun;
    /**
     * Message codes handled by mHandler; MSG_JS_ABILITY_INIT_BAR and
     * MSG_JS_ABILITY_INIT_ACTIONBUTON carry raw JSON from the page in msg.obj.
     */
    private final int MSG_JS_ABILITY_INIT_BAR = 1004;
    private final int MSG_JS_ABILITY_INIT_ACTIONBUTON = 1003;
    private final int UPDATE_PROGRESS_OK = 1005;
    private final int DOWN_LOAD_OK = 1006;
    private final int MSG_JS_CONTACT_INFO = 1007;
    /**
     * The request codes below must stay different from each other, because onActivityResult
     * chooses a branch by code and passes every unmatched code to TakePhoto.
     */
    private final int SCAN_REQUEST_CODE = 10010; //二维码请求返回码
    private final int SELECT_REQUEST_CODE = 10011; //通讯录选择请求返回码
    private final int REQ_REACT_CHOOSE_FILE = 10012;
    private final int TASK_LOCATION_SIGN_CODE = 10022; //任务定位签到成功返回码
    /**
     * These three are mHandler message codes, not activity request codes.
     */
    private final int TASK_SIGN_OK = 11101; //任务签到成功
    private final int TASK_SIGN_FAIL = 11102; //任务签到失败
    private final int DAY_SIGN_OK = 11111; //考勤签到
    private final int CHOOSE_LOCATION_RESULT_CODE = 11188;
    private final int FILECHOOSER_RESULTCODE = 11189;

    /**
     * Name of the JavaScript function that receives the next native result; scan, contacts, file,
     * sign, image upload and location requests overwrite it, so only the latest request's callback
     * is answered.
     */
    private String callBack; //OC_TO_JS_CALLBACK

    private TakePhoto takePhoto;
    /**
     * Stored only when a permission check in invoke returns WAIT, so onRequestPermissionsResult
     * can resume that pick once the user answers.
     */
    private InvokeParam invokeParam;
    /**
     * A new dialog is created for each download request; mHandler sets its progress and dismisses
     * it when the download completes.
     */
    private ProgressDialog downPorgresDialog;

    //课程
    private TextView course_title_tv;//周数
    private ImageView course_title_iv;//倒三角形
    private TextView course_title_5;//5天
    private TextView course_title_7;//7天
    private RelativeLayout course_title;
    private LinearLayout course_title_ll;
    private GridItemDropWindow gridItemDropWindow;
    private ImageView course_title_back;
    /**
     * Stays "" unless the intent carries a non-blank "type"; the value "course" hides the toolbar
     * and builds the course header.
     */
    private String type = "";
    /**
     * Number of entries in the week dropdown; 0 means no list is given to the drop window.
     */
    private int maxWeek = 0;
    /**
     * Week number placed in the course page query; it starts as the "week" extra and is replaced
     * by the digits of a chosen dropdown item.
     */
    private String weekCount = "";
    /**
     * Path segment of the course page, either "five" or "seven"; the five-day view is the default.
     */
    private String weekDayCount = "five";
    /**
     * Only used once, to build the first header title such as "第3周" for week "3".
     */
    private String week = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setImageToolbar(R.id.toolbar_web,R.drawable.appbar_head_bac,true);
        getTakePhoto().onCreate(savedInstanceState);
        // Reads the launch extras; "maxWeek" must be a decimal integer string, because
        // Integer.valueOf throws on any other non-blank text.
        url4Load = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if(!StrUtils.isBlank(getIntent().getStringExtra("type")))
            type = getIntent().getStringExtra("type");
        if(!StrUtils.isBlank(getIntent().getStringExtra("maxWeek")))
            maxWeek = Integer.valueOf(getIntent().getStringExtra("maxWeek"));
        if(!StrUtils.isBlank(getIntent().getStringExtra("week")))
            weekCount = week = getIntent().getStringExtra("week");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 优先执行OC(NATIVE)的返回APP事件
                if (!StrUtils.isBlank(barAbiliyFunMap.get("backfun"))) {
                    webView.loadUrl("javascript:" + barAbiliyFunMap.get("backfun"));
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });

        toolbar.inflateMenu(R.menu.webview_refresh_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                //noinspection SimplifiableIfStatement
                if (id == R.id.refresh) {
                    // Returning false leaves the event unconsumed after the reload.
                    webView.reload();
                    return false;
                }
                // Any other item runs the JavaScript stored under its id, put there when the page
                // described its toolbar menu.
                if (barAbiliyFunMap != null && barAbiliyFunMap.size() > 0) {
                    String funObj = barAbiliyFunMap.get(String.valueOf(menuItem.getItemId()));
                    webView.loadUrl("javascript:" + funObj);
                }
                // After the menu action, a page whose URL ends with "reset-password" is also
                // reloaded.
                if(url4Load.endsWith("reset-password"))
                    webView.reload();
                return false;
            }
        });
        toolbar.setTitle(StrUtils.o2s(title));
        // In course mode the standard toolbar is hidden and courseTitleView supplies the header
        // instead.
        if(type.equals("course")){
            toolbar.setVisibility(View.GONE);
            courseTitleView();
        }
        // Created here and released in onDestroy; and_oc_getLocation starts lookups through it.
        mLocationHelper = new LocationHelper(this, true);
        // 初始化网页加载一些native动态权限提前的接口
        web_ability = FileUtil.readAssetsJS(this, "web_ability.js");
        myProgressBar = (SmoothProgressBar) findViewById(R.id.myProgressBar);
        myProgressBar.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(this)
                .colors(getResources().getIntArray(R.array.progress_head_color))
                .interpolator(new DecelerateInterpolator())
                .sectionsCount(4)
                .separatorLength(8)
                .strokeWidth(8f)
                .speed(2)
                .progressiveStartSpeed(2)
                .progressiveStopSpeed(3.4f)
                .reversed(false)
                .mirrorMode(false)
                .progressiveStart(true)
                .build());
        webView = (WebView) findViewById(R.id.and_webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again by the next lower value, so each new
                // load makes it reappear.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                } else {
                    if (myProgressBar.getVisibility() == View.GONE) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // The handler is created on first use and reused; its chooser result comes back
                // through onActivityResult under FILECHOOSER_RESULTCODE and is passed to
                // mUploadHandler.onResult.
                if (mUploadHandler == null) {
                    mUploadHandler = new UploadHandler(EampWebActivity.this);
                }
                mUploadHandler.openFileChooser(filePathCallback, fileChooserParams);
                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                return true;
            }

        });

        // Both helpers keep a reference to this WebView; webFloatActionFun also gets the container
        // that holds the floating action buttons.
        webViewFun = new WebViewFun(EampWebActivity.this, webView);
        webFloatActionFun = new WebFloatActionFun(EampWebActivity.this, webView, (ActionButtonLayout) findViewById(R.id.web_action_container));

        // 界面交互 OC是IOS,and是ANDROID
        webView.addJavascriptInterface(new JsToJava(), "ecloud");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Injected after every finished load, reloads included, so each new page gets the
                // bridge helper script again.
                webView.loadUrl("javascript:" + web_ability);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A link to another site opens outside the app, so the bridge and the token cookie
                // stay with the site this screen was opened for.
                boolean otherSite = url != null && url.startsWith("http")
                        && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost());
                // Non-http URLs such as "tel:" are never treated as another site, so they also
                // replace url4Load before the check below hands them out.
                if (!otherSite) {
                    url4Load = url;
                }
                if (url != null && (otherSite || url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || url.startsWith("sms:") || url.startsWith("weixin://") || url.startsWith("alipays://"))) {
                    // When no app can handle the intent, the exception is caught and true is still
                    // returned, so the WebView never tries to load the scheme.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // For ordinary same-site links this hands loading back to the WebView.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops the load on any certificate error; the page is not shown.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            //for lower android api 23
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
        // Cookies are set before the first loadUrl so the very first request carries them.
        webViewFun.initCookie(url4Load);
        // Registered for both the token failure action and the refresh-success action, but the
        // receiver acts only on refresh success; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(Constant.C2_BROADCAST_TOKEN_FAILUER);
        intentFilter.addAction("C2_BROADCAST_TOKEN_REFRESH_OK");// 广播注册【与token统一】
        registerReceiver(broadcastReceiver, intentFilter);

        webView.loadUrl(url4Load);
    }

    @Override
    public void onBackPressed() {
        // 优先执行OC(NATIVE)的返回APP事件
        if (!StrUtils.isBlank(barAbiliyFunMap.get("backfun"))) {
            webView.loadUrl("javascript:" + barAbiliyFunMap.get("backfun"));
        } else {
            // Back presses closer together than 300 ms are ignored, so one quick double press does
            // not go back two pages.
            if (System.currentTimeMillis() - exitTime > 300) {
                exitTime = System.currentTimeMillis();
                // In course mode the screen closes on back whatever history the WebView holds.
                if(type.equals("course"))
                    this.finish();
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    this.finish();
                }
            }
        }
    }

    /**
     * Bridge object added as "ecloud"; every method takes its argument as a JSON or plain string
     * and is called off the main thread, which is why view work is wrapped in runOnUiThread or
     * posted to mHandler.
     */
    private class JsToJava {
        @JavascriptInterface
        public void and_oc_scan(final String params) {
            Gson gson = new Gson();
            Map<String, String> paramsMap = gson.fromJson(params, Map.class);
            // If params is the JSON literal null, Gson returns null and no scan is started.
            if (paramsMap != null) {
                callBack = StrUtils.o2s(paramsMap.get("callback"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The explanation dialog stays at the top of the screen while the camera
                        // permission is requested and is dismissed on both outcomes; a granted
                        // permission opens the scanner, whose result returns under
                        // SCAN_REQUEST_CODE.
                        final AlertDialog dialog = new AlertDialog.Builder(EampWebActivity.this)
                                .setTitle("权限提示!")
                                .setMessage("App需要使用到相机功能，请同意权限申请!").create();
                        dialog.getWindow().setGravity(Gravity.TOP);
                        dialog.show();
                        AndPermission.with(EampWebActivity.this)
                                .permission(Manifest.permission.CAMERA)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(EampWebActivity.this, CaptureActivity.class);
                                        startActivityForResult(intent, SCAN_REQUEST_CODE);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        dialog.dismiss();
                                        ToastManager.getInstance(EampWebActivity.this).showToast("未获取摄像头权限,请到设置里面授予");
                                    }
                                }).start();
                    }
                });
            }
        }

        @JavascriptInterface
        public void and_oc_savePhoto(final String params) {
            Gson gson = new Gson();
            Map<String, String> paramsMap = gson.fromJson(params, Map.class);
            final String url = StrUtils.o2s(paramsMap.get("url"));
            // Runs the save on a new thread, so neither the bridge thread nor the UI thread waits
            // for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    webViewFun.getGlideCachePic(url);
                }
            }).start();
        }

        @JavascriptInterface
        public void and_oc_goBack(final String pager) {
            Log.e("and_oc_goBack", "and_oc_goBack: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "0" steps back in history, followed by a reload of the page reached;
                    // any other value, or "0" with no history, closes the screen.
                    if ("0".equals(pager) && webView.canGoBack()) {
                        webView.goBack();
                        webView.reload();
                    } else {
                        finish();
                    }
                }
            });

        }

        @JavascriptInterface
        public void and_oc_actionbutton(final String obj) {
            Log.d("", "FLAGTOKEN--------and_oc_actionbuttonload");
            // The raw JSON is posted to mHandler so the floating buttons are built on the main
            // thread.
            Message message = Message.obtain();
            message.what = MSG_JS_ABILITY_INIT_ACTIONBUTON;
            message.obj = obj;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void and_oc_baronload(final String obj) {
            Log.d("", "FLAGTOKEN--------and_oc_baronload");
            // Same hand-off as above, for the toolbar menu description parsed in mHandler.
            Message message = Message.obtain();
            message.what = MSG_JS_ABILITY_INIT_BAR;
            message.obj = obj;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void and_oc_userInfo(final String userInfoParams) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                    Gson gson = new Gson();
                    Map<String, String> paramsMap = gson.fromJson(userInfoParams, Map.class);
                    Map<String, Object> userInfoMap = new HashMap<String, Object>();
                    userInfoMap.put("userId", DE.getUserId());
                    // With no stored login user, userName and headImg are sent as empty strings
                    // while userId is still filled.
                    userInfoMap.put("userName", loginUser != null ? loginUser.getUserName() : "");
                    userInfoMap.put("headImg", loginUser != null ? loginUser.getHeadImg() : "");
                    userInfoMap.put("categoryId", DE.getGlobalVar("categoryId"));
                    userInfoMap.put("dbsRole", DE.getGlobalVar("dbsRole"));
                    String userInfoStr = gson.toJson(userInfoMap);
                    final String resultStr = StrUtils.o2s(paramsMap.get("callback")) + "(" + userInfoStr + ")";
                    webView.loadUrl("javascript:" + resultStr);
                }
            });
        }

        @JavascriptInterface
        public void and_oc_refreshUrl() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.clearCache(true);
                    webView.clearFormData();
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    if (webBackForwardList != null && webBackForwardList.getCurrentItem() != null) {
                        webView.loadUrl(webBackForwardList.getCurrentItem().getUrl());
                    }
                }
            });
        }

        //and_oc_chooseContacts
        @JavascriptInterface
        public void and_oc_chooseContacts(final String contactParams) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    Map<String, Object> paramsMap = gson.fromJson(contactParams, Map.class);
                    if (paramsMap != null) {
                        callBack = StrUtils.o2s(paramsMap.get("callback"));
                    }
                    // The parsed map is passed on even when null; the picker result returns under
                    // SELECT_REQUEST_CODE.
                    webViewFun.chooseContactsFromNav(paramsMap, SELECT_REQUEST_CODE);
                }
            });

        }

        @JavascriptInterface
        public void and_oc_screen_orizentation(final String horizen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //1：横屏，其他：竖屏
                    if ("1".equals(horizen)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                    }
                }
            });
        }

        @JavascriptInterface
        public void and_oc_callPhone(final String params) {
            // The raw parameter string is handed to webViewFun unparsed.
            webViewFun.dialPhoneFromNative(params);
        }

        @JavascriptInterface
        public void and_oc_chooseFile(final String params) {
            Gson gson = new Gson();
            Map<String, String> paramsMap = gson.fromJson(params, Map.class);
            if (paramsMap != null) {
                callBack = StrUtils.o2s(paramsMap.get("callback"));
            }
            // The picked file path returns under REQ_REACT_CHOOSE_FILE, where files over 10 MB are
            // rejected before upload.
            new MaterialFilePicker().withActivity(EampWebActivity.this).withRequestCode(REQ_REACT_CHOOSE_FILE).withFilterDirectories(true)
                    .withHiddenFiles(false).start();
        }


        @JavascriptInterface
        public void and_oc_downloadFile(final String paramStr) {
            Gson gson = new Gson();
            Map<String, String> paramsMap = gson.fromJson(paramStr, Map.class);
            // A fresh dialog replaces any earlier one, so progress messages from mHandler always
            // update the newest download.
            downPorgresDialog = new ProgressDialog(EampWebActivity.this);
            webViewFun.downloadFile(downPorgresDialog, StrUtils.o2s(paramsMap.get("fileUrl")), mHandler);
        }

        @JavascriptInterface
        public void and_oc_shareToWeiXin(final String paramsStr) {
            Gson gson = new Gson();
            final Map<String, String> shareData = gson.fromJson(paramsStr, Map.class);
            if (shareData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A second share request is ignored while a share dialog is already on
                        // screen.
                        if (shareBottomDialog != null && shareBottomDialog.isShowing()) return;
                        final String picUrl = StrUtils.o2s(shareData.get("picUrl"));
                        final String title = StrUtils.o2s(shareData.get("title"));
                        final String desc = StrUtils.o2s(shareData.get("desc"));
                        final String shareUrl = StrUtils.o2s(shareData.get("url"));
                        shareBottomDialog = new ShareBottomDialog(EampWebActivity.this);
                        shareBottomDialog.setOnItemClickListener(new ShareBottomDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(final int clickedScene) {
                                showProgress("分享准备中...");
                                // The picture is loaded as a 100x100 center-cropped bitmap; on
                                // failure the share still goes ahead with a null image, and the
                                // progress message is closed in both cases.
                                Glide.with(EampWebActivity.this)
                                        .load(picUrl)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new SimpleTarget<Bitmap>(100, 100) {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                closeProgress();
                                                webViewFun.shareToWeixin(shareUrl, clickedScene, desc, title, resource);
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                closeProgress();
                                                webViewFun.shareToWeixin(shareUrl, clickedScene, desc, title, null);
                                            }
                                        });
                            }
                        });
                        shareBottomDialog.show();

                    }
                });
            }
        }

        @JavascriptInterface
        public void and_oc_ContactsInfos(final String params) {
            Message message = Message.obtain();
            message.obj = params;
            message.what = MSG_JS_CONTACT_INFO;
            mHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void and_oc_sign(final String params) {
            Gson gson = new Gson();
            Map<String, String> paramsMap = gson.fromJson(params, Map.class);
            String paramsForType = paramsMap.get("type");
            callBack = paramsMap.get("callback");
            // Type "1" answers right away with DAY_SIGN_OK and no data, so the page callback
            // receives null; any other non-empty type does nothing.
            if (!TextUtils.isEmpty(paramsForType)) { //考勤签到
                if (paramsForType.equalsIgnoreCase("1")) {
                    Message message = mHandler.obtainMessage();
                    message.what = DAY_SIGN_OK;
                    mHandler.sendMessage(message);
                }
            } else {   //任务签到
                // With no type, the JSON is read again as a TaskBean, whose callback replaces
                // callBack, and a GET to /app/v1/signintasks/signin/<taskId> is sent with
                // taskDayId.
                TaskBean taskBean = gson.fromJson(params, TaskBean.class);
                String methodUrl = "/app/v1/signintasks/signin" + "/" + taskBean.getTaskId();
                callBack = taskBean.getCallback();
                Map<String, Object> paramsFin = new HashMap<String, Object>();
                paramsFin.put("taskDayId", taskBean.getTaskDayId());
                ServerEngine.serverCallRest("GET", methodUrl, paramsFin, null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String s, Map<String, Object> map, boolean isOk, int i, String s1, Map<String, Object> map1) {
                        // A failed call sends no message, so the page gets no answer; a successful
                        // one with a map forwards its "data" entry, and one without a map shows
                        // the toast for TASK_SIGN_FAIL.
                        if (isOk) {
                            Message message = mHandler.obtainMessage();
                            if (map != null) {
                                message.what = TASK_SIGN_OK;
                                message.obj = map.get("data");
                            } else {
                                message.what = TASK_SIGN_FAIL;
                            }
                            mHandler.sendMessage(message);
                        }
                        return false;
                    }
                });
            }
        }

        @JavascriptInterface
        public void and_oc_chooseSignLocation(final String params) {

        }

        @JavascriptInterface
        public void and_oc_refreshC2Token(final String params) {
            Log.d("", "FLAGTOKEN--------web凭证失效回调" + params);
            // Starts a token refresh and shows the progress bar; the refresh-success broadcast
            // later resets cookies, reloads the page and hides the bar.
            TokenHelper.getInstance().loginRefreshToken(null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
            });

        }

        @JavascriptInterface
        public void and_oc_showImage(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    Map<String, String> paramsMap = gson.fromJson(params, Map.class);
                    Intent mIntent = new Intent();
                    mIntent.setClass(EampWebActivity.this, ImageShowActivity.class);
                    // The viewer receives the title and the "imageUrl" value under the extra name
                    // "fileUrl".
                    mIntent.putExtra("title", StrUtils.o2s(paramsMap.get("title")));
                    mIntent.putExtra("fileUrl", StrUtils.o2s(paramsMap.get("imageUrl")));
                    startActivity(mIntent);
                }
            });
        }

        @JavascriptInterface
        public void and_oc_uploadImg(final String params) {
            Gson gson = new Gson();
            JsUploadImgParamBean uploadImgParam = gson.fromJson(params, JsUploadImgParamBean.class);
            // imgCount sets the most images the picker allows; compressed results arrive in
            // takeSuccess and are uploaded there.
            int maxNum = uploadImgParam.getImgCount();
            callBack = uploadImgParam.getCallback();
            getTakePhoto().onPickMultiple(maxNum);
        }

        @JavascriptInterface
        public void and_oc_getLocation(final String params) {
            Gson gson = new Gson();
            Map<String, String> paramsMap = gson.fromJson(params, Map.class);
            if (paramsMap != null) {
                callBack = paramsMap.get("callback");//js回调
                // Every fix delivered by the listener sends city, address and coordinates, as
                // strings, to whatever callBack holds when the fix arrives.
                mLocationHelper.startAMapLocation(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(final AMapLocation aMapLocation) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JsLocationBean jsLocationBean = new JsLocationBean();
                                jsLocationBean.setCity(aMapLocation.getCity());
                                jsLocationBean.setAddress(aMapLocation.getAddress());
                                jsLocationBean.setLatitude(aMapLocation.getLatitude() + "");//纬度
                                jsLocationBean.setLongitude(aMapLocation.getLongitude() + "");//经度
                                Gson gson = new Gson();
                                String jsLocationBeanStr = gson.toJson(jsLocationBean);
                                final String resultStr = callBack + "(" + jsLocationBeanStr + ")";
                                webView.loadUrl("javascript:" + resultStr);
                            }
                        });
                    }
                });
            }
        }
    }

    private LocationHelper mLocationHelper;
    private UploadHandler mUploadHandler;

    /**
     * Created while the activity is constructed, so it runs on the main thread; bridge methods
     * post here to get view work onto that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_JS_ABILITY_INIT_BAR:
                    try {
                        // Malformed menu JSON is caught and logged, leaving the toolbar unchanged.
                        webViewFun.abilittBaronloadMenu(toolbar, barAbiliyFunMap, msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_JS_ABILITY_INIT_ACTIONBUTON:
                    try {
                        Gson gson = new Gson();
                        // Gson parses into a raw List, so each JSON object in the array becomes a
                        // map.
                        List<Map<String, String>> actionButtonMapList = gson.fromJson(msg.obj.toString(), List.class);
                        webFloatActionFun.initFloatActionFunView(actionButtonMapList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_PROGRESS_OK:
                    //设置下载进度
                    if (downPorgresDialog != null) {
                        // msg.arg1 carries the download progress sent by webViewFun.downloadFile.
                        downPorgresDialog.setProgress(msg.arg1);
                    }
                    break;
                case DOWN_LOAD_OK:
                    //下载完成
                    if (downPorgresDialog != null) {
                        downPorgresDialog.dismiss();
                    }
                    break;
                case TASK_SIGN_OK:
                case DAY_SIGN_OK:
                    // TASK_SIGN_OK carries the server's "data" object; DAY_SIGN_OK carries none,
                    // and Gson turns null into the text null, giving callback(null).
                    webView.loadUrl("javascript:" + callBack + "(" + new Gson().toJson(msg.obj) + ")");
                    break;
                case TASK_SIGN_FAIL:
                    ToastManager.getInstance(EampWebActivity.this).showToast("当前任务未在考勤时间范围内\n");
                    break;
                case MSG_JS_CONTACT_INFO:
                    try {
                        Map<String, String> userParamsMap = new Gson().fromJson(msg.obj.toString(), Map.class);
                        Intent mIntent = new Intent();
                        mIntent.setClassName(EampWebActivity.this, "com.cc.chenzhou.zy.ui.activity.im.MySessionUserActivity");
                        mIntent.putExtra("userId", StrUtils.o2s(userParamsMap.get("id")));//APP用户
                        startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("C2_BROADCAST_TOKEN_REFRESH_OK".equals(intent.getAction())) {
                Log.d("", "FLAGTOKEN--------web收到拼在刷新成功广播！" + EampWebActivity.this.url4Load);
                //初始化一次cookie
                if (webViewFun != null)
                    webViewFun.initCookie(EampWebActivity.this.url4Load);
                if (webView != null)
                    webView.reload();
                myProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Chooses a branch by request code; any code not listed is passed to TakePhoto so photo-picker
     * results reach takeSuccess.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE) {
            if (data != null) {
                //返回扫描结果
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type 1 means a code was read and is analysed before the callback gets
                // {"QrCodeInfo": ...}; 2 only shows a toast.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");//当前二维码信息
                    QrAnalyzeUtil.getInstance(EampWebActivity.this).analyzeQrCode(result, new QrAnalyzeUtil.AnalyzeResultCallBack() {
                        @Override
                        public void callBack(boolean isOk, String resultStr) {
                            Map<String, String> responseMap = new HashMap<String, String>();
                            responseMap.put("QrCodeInfo", resultStr);
                            Gson gson = new Gson();
                            String responseJson = callBack + "(" + gson.toJson(responseMap) + ")";
                            webView.loadUrl("javascript:" + responseJson);
                        }
                    });
                } else if (bundle.getInt("result_type") == 2) {
                    ToastManager.getInstance(EampWebActivity.this).showToast("解析二维码失败");
                }
            }
        } else if (requestCode == SELECT_REQUEST_CODE) {
            if (data != null) {
                Map<String, Object> responseMap = new HashMap<String, Object>();
                ArrayList<Map<String, String>> contactData = (ArrayList<Map<String, String>>) data.getExtras().getSerializable("data");
                Object seType = data.getExtras().get("seType");
                // Example: seType "3" with one entry sends {"orgs":[...],"confirm":true} when
                // resultCode is RESULT_OK; any other seType puts the list under "users".
                if ("3".equals(seType)) { //说明是organization选择
                    responseMap.put("orgs", contactData);
                } else {
                    responseMap.put("users", contactData);
                }
                responseMap.put("confirm", resultCode == RESULT_OK);
                Gson gson = new Gson();
                String responseJson = callBack + "(" + gson.toJson(responseMap) + ")";
                webView.loadUrl("javascript:" + responseJson);
            }
        } else if (requestCode == REQ_REACT_CHOOSE_FILE) {
            if (data != null) {
                String filePath = data.getStringExtra("result_file_path");
                if (!TextUtils.isEmpty(filePath)) {

                    // 10 * 1024 * 1024 = 10485760 bytes; larger files are refused with a toast and
                    // not uploaded.
                    if (FileUtil.getFilseSize(filePath) > 10 * 1024 * 1024) {  //文件大于10M
                        ToastManager.getInstance(EampWebActivity.this).showToast("文件大小不能超过10M！");
                    } else {
                        webViewFun.uploadFileFormNav(filePath, callBack);
                    }
                }
            }
        } else if (requestCode == CHOOSE_LOCATION_RESULT_CODE) {
            // 选择位置的结果不做处理
        } else if (requestCode == TASK_LOCATION_SIGN_CODE) {
            if (data != null) {
                // The stored callBack text is loaded as it is, with no argument list added.
                webView.loadUrl("javascript:" + callBack);
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            Log.d("FILECHOOSER_RESULTCODE", "resultCode:" + resultCode);
            if (null != mUploadHandler) {
                mUploadHandler.onResult(resultCode, data);
            }
        } else {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);//移除token刷新广播
        mLocationHelper.destroyAMapLocation();
    }

    /**
     * Builds the course header: a week dropdown and a five/seven day switch, each of which loads
     * the course page with weekDayCount and weekCount.
     */
    private void courseTitleView(){
        gridItemDropWindow=new GridItemDropWindow(this,4);
        if(maxWeek!=0){
            List<DropWindowGridItemBean> list=new ArrayList<>();
            // Example: maxWeek 3 gives the items "第1周", "第2周" and "第3周".
            for (int i = 0; i <maxWeek ; i++) {
                list.add(new DropWindowGridItemBean("第"+(i+1)+"周",false));
            }
            gridItemDropWindow.setData(list,-1);
        }
        course_title=(RelativeLayout)findViewById(R.id.course_title);
        course_title.setVisibility(View.VISIBLE);
        course_title_ll=(LinearLayout)findViewById(R.id.course_title_ll);
        course_title_tv=(TextView)findViewById(R.id.course_title_tv);
        course_title_iv=(ImageView)findViewById(R.id.course_title_iv);
        course_title_5=(TextView)findViewById(R.id.course_title_5);
        course_title_7=(TextView)findViewById(R.id.course_title_7);
        course_title_back=(ImageView)findViewById(R.id.course_title_back);
        course_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EampWebActivity.this.finish();
            }
        });
        course_title_tv.setText("第"+week+"周");
        course_title_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDefaultState();
                // The arrow is rotated to 180 while the dropdown is open; the dismiss listener
                // below turns it back to 0.
                gridItemDropWindow.popupWindow.showAsDropDown(course_title);
                course_title_iv.setRotation(180);
            }
        });
        // The five-day button starts disabled because "five" is the default view; each switch
        // disables the chosen button and enables the other.
        course_title_5.setEnabled(false);
        course_title_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekDayCount="five";
                String url="http://portal.example/index-m.html#/course/"+weekDayCount+"?week="+weekCount;
                webView.loadUrl(url);
                daysDefaultState(false);
                course_title_7.setEnabled(true);
                course_title_5.setEnabled(false);
            }
        });
        course_title_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekDayCount="seven";
                String url="http://portal.example/index-m.html#/course/"+weekDayCount+"?week="+weekCount;
                webView.loadUrl(url);
                daysDefaultState(true);
                course_title_7.setEnabled(false);
                course_title_5.setEnabled(true);
            }
        });
        gridItemDropWindow.setSelectedListener(new DropWindowSingleSelectedListener() {
            @Override
            public void selected(String item) {
                if(!StrUtils.isBlank(item)){

                    // Keeps only the digits of the chosen item, so "第12周" becomes weekCount "12"
                    // in the reloaded URL.
                    Pattern p = Pattern.compile("[^0-9]");
                    Matcher m = p.matcher(item);
                    weekCount=m.replaceAll("").trim();
                    String url="http://portal.example/index-m.html#/course/"+weekDayCount+"?week="+weekCount;
                    webView.loadUrl(url);
                    course_title_tv.setText(item);
                    course_title_iv.setRotation(180);
                    gridItemDropWindow.popupWindow.dismiss();
                }
            }
        });
        gridItemDropWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                course_title_iv.setRotation(0);
            }
        });
    }
    private void dropDefaultState(){
        course_title_iv.setRotation(0);
    }
    /**
     * true styles the seven-day button as selected (bold border, white text) and the five-day one
     * as unselected; false does the reverse.
     */
    private void daysDefaultState(boolean isSeven){
        if(isSeven){
            course_title_5.setBackground(getResources().getDrawable(R.drawable.shape_border_blue));
            course_title_7.setBackground(getResources().getDrawable(R.drawable.shape_bold_border_blue));
            course_title_7.setTextColor(getResources().getColor(R.color.white));
            course_title_5.setTextColor(getResources().getColor(R.color.drop_blue));
        }else {
            course_title_7.setBackground(getResources().getDrawable(R.drawable.shape_border_blue));
            course_title_5.setBackground(getResources().getDrawable(R.drawable.shape_bold_border_blue));
            course_title_5.setTextColor(getResources().getColor(R.color.white));
            course_title_7.setTextColor(getResources().getColor(R.color.drop_blue));
        }

    }

    /**
     * The proxy from TakePhotoInvocationHandler is created once; the compression settings, 50 *
     * 1024 = 51200 as the size limit and 800 as the pixel limit, are applied again on every call.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        takePhoto.onEnableCompress(config, true);
        return takePhoto;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // TakePhoto state is written before the superclass saves its own.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The invokeParam stored by invoke lets the permission manager resume the pick that was
        // waiting.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType permissionType = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result is remembered, since that pick is resumed later in
        // onRequestPermissionsResult.
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            this.invokeParam = invokeParam;
        }
        return permissionType;
    }

    @Override
    public void takeSuccess(TResult result) {
        ArrayList<TImage> images = result.getImages();
        List<String> imgPaths = new ArrayList<String>();
        for (TImage image : images) {
            // The compressed file path of each picked image is uploaded, not the original file.
            imgPaths.add(image.getCompressPath());
        }
        UploadUtils.uploadMultiImg(imgPaths, new UploadUtils.MultiFileCallBack() {
            @Override
            public void mulResult(final List<Map<String, Object>> results) {
                // The upload result is moved to the UI thread before touching the WebView, and an
                // empty or null result list sends nothing to the page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results != null && results.size() > 0) {
                            Gson gson = new Gson();
                            String resultsJson = gson.toJson(results);
                            String responseJson = callBack + "(" + resultsJson + ")";
                            webView.loadUrl("javascript:" + responseJson);
                        }
                    }
                });
            }

            @Override
            public void mulError(String msg) {

            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {

    }

}

/*
 * Sends GET requests to an OAuth2-style server to exchange an authorization code for tokens, fetch
 * user info, refresh or check a token and log out. Each public request method fills a HashMap and
 * passes it to requestGetByAsyn, which builds the query string, adds common headers, queues the
 * call on the shared OkHttpClient and posts the result to the main thread through the Handler. The
 * access and refresh tokens live in DE global variables. c2GetAccessToken does not store the
 * tokens it gets back, while the user info, check and refresh calls read them from DE. A 400 or
 * 401 reply to an ordinary call starts a background refresh, and the refresh itself only
 * broadcasts its outcome.
 */
package core.eamp.cc.nets.c2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.config.NetLibConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *C2鉴权相关工具类
 */
public class C2AuthUtils {
    /**
     * Singleton slot, written only inside getInstance while the class lock is held.
     */
    private static volatile C2AuthUtils mInstance;
    /**
     * Bound to the main looper, so every ReqCallBack method runs on the UI thread even though
     * OkHttp completes calls on its own threads.
     */
    private Handler okHttpHandler;
    /**
     * One client serves every request, so the 10-second connect, read and write timeouts apply to
     * all calls.
     */
    private OkHttpClient mOkHttpClient;
    private Gson gson = new Gson();

    private static final MediaType MEDIA_TYPE_JSON = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType MEDIA_TYPE_MARKDOWN = MediaType
            .parse("text/x-markdown; charset=utf-8");

    /**
     * Gives GATEWAY_URI + "oauth2/authorize?client_id=<id>&response_type=code&redirect_uri=<uri>",
     * with no URL encoding, so GATEWAY_URI has to end in "/".
     */
    public static String getAuthHtmlUrl(){
        // Built on GATEWAY_URI, while the token calls below use C2_AUTH_URL.
        return NetLibConfig.GATEWAY_URI+"oauth2/authorize?client_id="
                +NetLibConfig.C2_AUTH_CLIENT_ID+"&response_type=code&redirect_uri="
                +NetLibConfig.C2_REDICT_URI;
    }

    /**
     * Public, so callers can create instances beside the singleton, and each instance builds its
     * own client and handler.
     */
    public C2AuthUtils(Context context) {

        /**创建OkHttpClient对象**/
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        /**获取主线程的handler**/
        okHttpHandler = new Handler(context.getMainLooper());
    }

    /**
     * 根据访问时获取的code获取token
     */
    public void c2GetAccessToken(String code, ReqCallBack callBack){
        // The returned map goes only to callBack, because this goes through the non-refresh
        // overload, unlike c2UpdateToken.
        String accessTokenUrl = NetLibConfig.C2_AUTH_URL + "oauth2/access_token";
        HashMap<String,String> params = new HashMap<>();
        params.put("client_id", NetLibConfig.C2_AUTH_CLIENT_ID);
        params.put("client_secret", NetLibConfig.C2_AUTH_CLIENT_SECRET);
        params.put("redirect_uri", NetLibConfig.C2_REDICT_URI);
        params.put("grant_type", "authorization_code");
        params.put("code", code);

        // Client secret and code travel as query parameters of a GET.
        requestGetByAsyn(accessTokenUrl, params, callBack);
    }

    /**
     * 获取用户信息
     */
    public void c2GetUserInfo(ReqCallBack callBack){
        String userInfoUrl = NetLibConfig.C2_AUTH_URL + "oauth2/user_info";
        HashMap<String,String> params = new HashMap<>();
        // The token is read when the call is made, and a 400 or 401 reply starts c2UpdateToken in
        // the background.
        params.put("access_token",DE.getGlobalVar("C2_ACCESS_TOKEN"));

        requestGetByAsyn(userInfoUrl, params, callBack);
    }

    /**
     * 更新Token
     */
    public void c2UpdateToken(ReqCallBack callBack){
        String updateUrl = NetLibConfig.C2_AUTH_URL + "oauth2/refresh_token";
        HashMap<String,String> params = new HashMap<>();
        params.put("client_id", NetLibConfig.C2_AUTH_CLIENT_ID);
        params.put("client_secret", NetLibConfig.C2_AUTH_CLIENT_SECRET);
        params.put("grant_type", "refresh_token");
        // If this refresh gets 400 or 401, the refresh path broadcasts failure rather than calling
        // itself again.
        params.put("refresh_token", DE.getGlobalVar("C2_REFRESH_TOKEN"));

        // isRefresh=true stores the returned tokens. On 400/401 it broadcasts failure instead of
        // refreshing again, which prevents an endless refresh loop.
        requestGetByAsyn(true,updateUrl, params, callBack);
    }

    /**
     * 校验Token
     */
    public void c2TokenCheck(ReqCallBack callBack){
        String tokenCheck = NetLibConfig.C2_AUTH_URL + "oauth2/introspect";
        HashMap<String,String> params = new HashMap<>();
        params.put("access_token",DE.getGlobalVar("C2_ACCESS_TOKEN"));

        requestGetByAsyn(tokenCheck, params, callBack);
    }

    /**
     * 登出
     */
    public void c2LogOut(ReqCallBack callBack){
        String logoutUrl = NetLibConfig.C2_AUTH_URL + "oauth2/applogout";
        HashMap<String,String> params = new HashMap<>();
        params.put("client_id",NetLibConfig.C2_AUTH_CLIENT_ID);
        params.put("response_type","code");
        // SSO_TOKEN is read from DE here and is never written by this class.
        params.put("sso_token",DE.getGlobalVar("SSO_TOKEN"));

        requestGetByAsyn(logoutUrl, params, callBack);
    }




    /**
     * 获取类实例
     */
    public static C2AuthUtils getInstance(Context context) {
        // Double-checked locking on a volatile field. Only the first caller's context is used;
        // later contexts are ignored.
        C2AuthUtils inst = mInstance;
        // Fast path that skips the lock once the instance exists.
        if (inst == null) {
            synchronized (C2AuthUtils.class) {
                // Read again under the lock so that two threads that both saw null still create
                // only one instance.
                inst = mInstance;
                if (inst == null) {
                    inst = new C2AuthUtils(context);
                    // The volatile write publishes a fully built object to threads that later take
                    // the fast path.
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * 异步的get请求 带请求头参数
     */
    private void requestGetByAsyn(boolean isRefresh,String actionUrl, HashMap<String, String> paramsMap, ReqCallBack callBack) {
        StringBuilder tempParams = new StringBuilder();
        try {
            //处理参数
            int pos = 0;
            // HashMap order, so the query parameter order is not fixed. A null value makes encode
            // throw; that exception is only logged and callBack is never called.
            for (String key : paramsMap.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                // Example: {grant_type=refresh_token, client_id=a b} gives
                // "grant_type=refresh_token&client_id=a+b", in HashMap order. URLEncoder turns a
                // space into "+", and keys are appended without encoding.
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
                pos++;
            }
            //补全请求地址
            String requestUrl = String.format("%s?%s", actionUrl, tempParams.toString());
            //创建一个请求
            Request request = addHeaders().url(requestUrl).build();
            //创建一个Call
            final Call call = mOkHttpClient.newCall(request);
            //执行请求
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Covers connection errors, timeouts and cancellation. The caller only gets
                    // this fixed text, and the exception is logged.
                    failedCallBack("访问失败", callBack);
                    Log.e("", "FLAG-----errorr-" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread, not the UI thread.
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String string = response.body().string();
                        // Gson turns a JSON object into a Map, with numbers as Double and nested
                        // objects as maps.
                        Map<String,Object> result = gson.fromJson(string,Map.class);

                        // Tokens are stored before successCallBack is posted, so the caller
                        // already sees the new values.
                        if(isRefresh){
                            DE.setGlobalVar("C2_ACCESS_TOKEN",StrUtils.o2s(result.get("access_token")));
                            DE.setGlobalVar("C2_REFRESH_TOKEN",StrUtils.o2s(result.get("refresh_token")));
                            // Sent before successCallBack is posted, so listeners can react
                            // whether or not a callback was given.
                            Intent intent =new Intent("C2_BROADCAST_TOKEN_REFRESH_OK");
                            BaseApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                        }

                        successCallBack(result, callBack);
                    } else {
                        // Closing releases the body, and response.code() stays readable
                        // afterwards.
                        response.close();
                        // The failed request is not retried. The outcome of the refresh is
                        // signalled only by the OK or failure broadcast.
                        if (response.code() == 401 || response.code() == 400) {
                            // The original caller gets this message even when a refresh is started
                            // just after it.
                            failedCallBack("授权过期", callBack);
                            if(isRefresh){
                                Intent intent =new Intent(Constant.C2_BROADCAST_TOKEN_FAILUER);
                                BaseApplication.getInstance().sendBroadcast(intent);
                            }else{
                                // Passes a null callback, which successCallBack and failedCallBack
                                // skip.
                                c2UpdateToken(null);
                            }
                        } else {
                            // Any other status that is not 2xx, such as 404 or 500, ends here with
                            // no refresh.
                            failedCallBack("服务器错误", callBack);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors here, such as an encoding failure or an invalid URL rejected by
            // Request.Builder.url, happen before enqueue, so no callback is posted.
            Log.e("", "FLAG-----error-" + e.toString());
        }
    }

    /**
     * Used by every call except the refresh, so these replies never overwrite the stored tokens.
     */
    private void requestGetByAsyn(String actionUrl, HashMap<String, String> paramsMap, ReqCallBack callBack) {
        requestGetByAsyn(false,actionUrl, paramsMap, callBack);
    }

    /**
     * 统一处理成功信息
     */
    private void successCallBack(final Map result, final ReqCallBack callBack) {
        // Posted to the main looper. A null callBack is dropped silently.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(result);
                }
            }
        });
    }

    /**
     * 统一处理失败信息
     */
    private void failedCallBack(final String errorMsg, final ReqCallBack callBack) {
        // Uses the same main-thread posting as successCallBack. errorMsg is always one of the
        // three fixed strings set in requestGetByAsyn.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    /**
     * 添加请求头
     */
    private Request.Builder addHeaders() {
        // Read again for each request, so a changed version shows up in later headers.
        String appVersion = BaseApplication.getInstance().getAppVersion();
        // Every request gets these headers, including the JSON Content-Type, even though all calls
        // here are GETs without a body.
        Request.Builder builder = new Request.Builder()
                .addHeader("Connection", "keep-alive")
                .addHeader("platform", "android")
                .addHeader("phoneModel", android.os.Build.MODEL)
                .addHeader("systemVersion", android.os.Build.VERSION.RELEASE)
                .addHeader("Content-Type", "application/json")
                .addHeader("accept", "application/json")
                .addHeader("appVersion", appVersion);

        // The builder has no URL yet, so the caller must set url before build().
        return builder;
    }
}

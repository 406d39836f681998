package core.eamp.cc.nets.http;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.config.NetLibConfig;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The calls to the app's server behind ServerEngine, on OkHttp. REST calls go to
 * NetLibConfig.SERVER_PATH_HTTP plus their path, with the parameters in the query and the body as
 * JSON; named calls are POSTed as JSON to the server's path of that name and answer in the
 * {"head":…, "data":…} envelope. HttpResponseHandler hands the answers to the callbacks, and with
 * useCache the last good answer of the same call is kept on disk and returned at once.
 */
public class ServerEngineLogic {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static Map<String, Object> serverCall(String callName, Map<String, Object> params, ServerCallback callback, boolean useCache) {
        return call(NetLibConfig.SERVER_PATH_HTTP, callName, params, callback, useCache);
    }

    public static Map<String, Object> serverCallHttps(String callName, Map<String, Object> params, ServerCallback callback, boolean useCache) {
        return call(NetLibConfig.SERVER_PATH_HTTPS, callName, params, callback, useCache);
    }

    private static Map<String, Object> call(String base, String callName, Map<String, Object> params, ServerCallback callback, boolean useCache) {
        Request request = request(base, "POST", callName, null, params == null ? new TreeMap<>() : params, key(callName, params)).build();
        Map<String, Object> cached = useCache ? readDataFromCacheRestful(callName, params) : null;
        client.newCall(request).enqueue(handler(callName, params, callback, useCache, false));
        return cached;
    }

    public static Map<String, Object> serverCallRest(String method, String path, Map params, Object body, ServerCallback callback, boolean useCache) {
        return serverCallWithCookie(NetLibConfig.SERVER_PATH_HTTP, method, path, params, body, callback, useCache, false);
    }

    /**
     * A REST call to another base url, carrying the login's cookies.
     */
    public static Map<String, Object> serverCallWithCookie(String baseUrl, String method, String path, Map params, Object body, ServerCallback callback, boolean useCache) {
        return serverCallWithCookie(baseUrl, method, path, params, body, callback, useCache, true);
    }

    private static Map<String, Object> serverCallWithCookie(String baseUrl, String method, String path, Map params, Object body, ServerCallback callback, boolean useCache, boolean withCookie) {
        Request.Builder builder = request(baseUrl, method, path, params, body, key(path, params));
        if (withCookie) {
            builder.header("Cookie", DE.getGlobalVar("C2_COOKIE") + "; C2AT=" + DE.getGlobalVar("C2_ACCESS_TOKEN"));
        }
        Map<String, Object> cached = useCache ? readDataFromCacheRestful(path, params) : null;
        client.newCall(builder.build()).enqueue(handler(path, params, callback, useCache, true));
        return cached;
    }

    /**
     * Waits for the answer: {"data": body} on 200, {"errorData": body} on an error, null on 204;
     * with useCache, the cached answer when the server can't be reached.
     */
    public static Map<String, Object> serverSyncCallRest(String method, String path, Map<String, Object> params, Object body, boolean useCache) {
        final List<Map<String, Object>> answer = new ArrayList<>();
        HttpResponseHandler handler = handler(path, params, (callName, result, success, code, msg, callParams) -> {
            answer.add(result);
            return false;
        }, useCache, true);
        Call call = client.newCall(request(NetLibConfig.SERVER_PATH_HTTP, method, path, params, body, key(path, params)).build());
        boolean answered = false;
        try {
            handler.onResponse(call, call.execute());
            answered = true;
        } catch (IOException e) {
            handler.onFailure(call, e);
        }
        Map<String, Object> result = answer.isEmpty() ? null : answer.get(0);
        return result == null && useCache && !answered ? readDataFromCacheRestful(path, params) : result;
    }

    public static void cancelCall(String callName, Map<String, Object> params) {
        String key = key(callName, params);
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static void cancelCallAll() {
        client.dispatcher().cancelAll();
    }

    public static Map<String, Object> decodeCmd(String cmdString) {
        return decodeCmd(cmdString, false);
    }

    /**
     * @param isBit64 whether the JSON comes Base64 encoded
     * @return the JSON object as a map, null when it is not one
     */
    public static Map<String, Object> decodeCmd(String cmdString, boolean isBit64) {
        try {
            String json = isBit64 ? new String(android.util.Base64.decode(cmdString, android.util.Base64.DEFAULT), "UTF-8") : cmdString;
            return gson.fromJson(json, Map.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeDataToCache(String callName, Map<String, Object> params, String content) {
        try {
            File file = cacheFile(callName, params);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Map readDataFromCacheRestful(String callName, Map<String, Object> params) {
        File file = cacheFile(callName, params);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read;
            try {
                read = in.read(bytes);
            } finally {
                in.close();
            }
            return decodeCmd(new String(bytes, 0, Math.max(read, 0), "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    private static HttpResponseHandler handler(String callName, Map params, ServerCallback callback, boolean useCache, boolean restful) {
        HttpResponseHandler handler = new HttpResponseHandler();
        handler.setCallName(callName);
        handler.setCallParams(params);
        handler.setCallback(callback);
        handler.setCache(useCache);
        handler.setRestful(restful);
        return handler;
    }

    private static Request.Builder request(String base, String method, String path, Map params, Object body, String tag) {
        String url = base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Object name : params.keySet()) {
                Object value = params.get(name);
                for (Object v : value instanceof List ? (List) value : java.util.Collections.singletonList(value)) {
                    urlBuilder.addQueryParameter(name.toString(), StrUtils.o2s(v));
                }
            }
        }
        method = StrUtils.isBlank(method) ? "GET" : method.toUpperCase();
        RequestBody requestBody = null;
        if (!method.equals("GET") && !method.equals("HEAD") && (body != null || !method.equals("DELETE"))) {
            requestBody = RequestBody.create(JSON, body == null ? "" : gson.toJson(body));
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, requestBody).tag(tag)
                .header("accept", "application/json")
                .header("platform", "android")
                .header("appVersion", StrUtils.o2s(BaseApplication.getInstance().getAppVersion()));
        String token = DE.getGlobalVar("C2_ACCESS_TOKEN");
        if (!StrUtils.isBlank(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    private static String key(String callName, Map params) {
        return callName + (params == null ? "" : gson.toJson(new TreeMap<Object, Object>(params)));
    }

    private static File cacheFile(String callName, Map<String, Object> params) {
        String name;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((DE.getUserId() + key(callName, params)).getBytes("UTF-8"));
            name = new BigInteger(1, md5).toString(16);
        } catch (Exception e) {
            name = String.valueOf((DE.getUserId() + key(callName, params)).hashCode());
        }
        return new File(BaseApplication.getInstance().getCacheDir(), "servercache/" + name);
    }
}

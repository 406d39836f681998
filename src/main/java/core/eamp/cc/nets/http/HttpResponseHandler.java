/*
 * Turns each finished OkHttp request into at most one ServerCallback report, using the call name,
 * parameters, callback, restful flag and cache flag set before the response arrives. In restful
 * mode the HTTP status picks the branch: 200 wraps the parsed JSON under "data", 204 reports
 * success with no data, and any other status wraps the body under "errorData". In the other mode
 * the body goes through ServerEngine.decodeCmd, and its "head" map supplies success, code and
 * description. Successful content is written to the cache only when caching was requested.
 */
package core.eamp.cc.nets.http;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * HttpClient请求处理类
 */
public class HttpResponseHandler implements okhttp3.Callback {

	/**
	 * Every report checks this for null, so a request with no listener still runs and can still
	 * fill the cache.
	 */
	private ServerCallback callback = null;
	private boolean needCache = false;
	private String callName;
	private Map<String, Object> callParams;

	/**
	 * 设置是否有本地缓存
	 * @param flag          是否采取本地缓存
	 */
	public void setCache(boolean flag) {
		this.needCache = flag;
	}

	/**
	 * 有回调接口
	 * @param call          回调
	 */
	public void setCallback(ServerCallback call){
		this.callback = call;
	}

	/**
	 * 实例
	 */
	public HttpResponseHandler() {
	}

	/**
	 * 调用名称赋值
	 * @param call .
	 */
	public void setCallName(String call) {
		this.callName = call;
	}
	/**
	 * 调用接口赋值
	 * @param params .
	 */
	public void setCallParams(Map<String, Object> params) {
		this.callParams = params;
	}

	/**
	 * Chooses between plain HTTP status handling and the head/data envelope decoded by
	 * ServerEngine.
	 */
	private boolean isRestful = false;
	/**
	 * 是否为restful接口
	 * @param restful .
	 */
	public void setRestful(boolean restful) {
		this.isRestful = restful;
	}

	/**
	 * @see Callback#onFailure(Call, java.io.IOException)
	 *
	 */
	@Override
	public void onFailure(Call call, IOException e) {
		Log.d("","FLAG------onFailure="+e);
		//判断用户是否进行了取消调用
		if(call.isCanceled()) {
			Log.d("","FLAG---onFailure---is Canceled------");
			Log.d("","FLAG---onFailure---is Canceled------");
		}else{
			if (this.callback != null) {
				// Code -1 marks a network failure, apart from -2, which the non-restful branch
				// uses for a payload it cannot decode.
				callback.serverCallback(callName, null , false,-1, "网络连接异常，请检查网络！",this.callParams);
			}
		}
	}

	/**
	 * @see Callback#onResponse(Call, okhttp3.Response)
	 *
	 */
	@Override
	public void onResponse(Call call, final Response okResponse) throws IOException {
		boolean success = false;
		// The body is read before the cancel check, so it is consumed even for a cancelled call.
		String content = okResponse.body().string();
		//判断用户是否进行了取消调用
		if(call.isCanceled()) {
			Log.d("","FLAG----onResponse--is Canceled------");
			Log.d("","FLAG----onResponse--is Canceled------");
		}else{
			if(this.isRestful){
				if(okResponse.code()==200){
					try {
						Object map = null;
						Gson gson = new Gson();
						// With Object.class, Gson builds maps, lists, strings, numbers or
						// booleans, so any valid JSON top level is accepted.
						map = gson.fromJson(content, Object.class);
						Map<String, Object> returnData = new HashMap<String, Object>();
						returnData.put("data", map);
						// Content becomes the wrapped text, so the cache holds {"data": ...} and
						// not the raw body.
						content = gson.toJson(returnData);
						// Only a body that parsed counts as success, and only it is cached.
						success = true;
						if(callback !=null){
							callback.serverCallback(callName, returnData, true,okResponse.code(),"",this.callParams);
						}
					} catch (Exception e) {
						e.printStackTrace();
						//数据异常
						if(callback !=null){
							// Success is still false here, so a body that fails to parse is never
							// cached.
							callback.serverCallback(callName, null, success,okResponse.code(),"数据异常",this.callParams);
						}
					}
				}else if(okResponse.code()==204){
					//无数据返回
					if(callback !=null){
						// The 204 case reports success but leaves the local flag false, so nothing
						// is cached for it.
						callback.serverCallback(callName, null, true,okResponse.code(),"",this.callParams);
					}
				}else{
					if(okResponse.code()==401){
						//刷新token
						TokenHelper.getInstance().loginRefreshToken(this.callName);
					}
					// After a 401 the refresh is requested first, and the original call is still
					// reported as failed.
					try {
						Object map = null;
						Gson gson = new Gson();
						map = gson.fromJson(content, Object.class);
						Map<String, Object> returnData = new HashMap<String, Object>();
						returnData.put("errorData", map);
						content = gson.toJson(returnData);
						if(callback !=null){
							callback.serverCallback(callName, returnData, false,okResponse.code(),"操作失败，请稍后再试。",this.callParams);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(callback !=null){
							callback.serverCallback(callName, null, false,okResponse.code(),"未获取到数据！",this.callParams);
						}
					}
				}
			}else{
				// A null result means the body could not be decoded, and it is reported with code
				// -2.
				Map<String, Object> map = ServerEngine.decodeCmd(content);
				if (null == map) {
					//后台数据封装有误
					if(this.callback != null){
						this.callback.serverCallback(this.callName, null, false, -2, "后台数据封装错误！", this.callParams);
					}
					return;
				}else{
					if (null == map.get("head") || null == map.get("data")) {
						// Without head or data the payload is reported as undecodable, and not cached.
						if(this.callback != null){
							this.callback.serverCallback(this.callName, null, false, -2, "后台数据封装错误！", this.callParams);
						}
						return;
					}
					Map retHead = (Map) map.get("head");
					Map retData = (Map) map.get("data");
					// Success only when head "success" is exactly the string "true"; head "code"
					// is parsed from a string into the reported int code.
					success = ((String) retHead.get("success")).equals("true");
					String errorcode = (String) retHead.get("code");
					String desc = (String) retHead.get("desc");
					if(this.callback !=null){
						this.callback.serverCallback(this.callName, retData, success, Integer.parseInt(errorcode), desc, this.callParams);
					}
				}
			}
			// Both modes reach this point, and only content that succeeded with needCache set is
			// written, keyed by call name and parameters.
			if(success){
				if(this.needCache){
					//更新缓存数据
					ServerEngine.writeDataToCache(this.callName,this.callParams,content);	
				}
			}

		}
	}
}

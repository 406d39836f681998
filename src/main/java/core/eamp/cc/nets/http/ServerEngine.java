package core.eamp.cc.nets.http;

import java.util.Map;

/**
 * 后台引擎接口
 */
public class ServerEngine {

	/**
	 * 后台调用
	 * @param callName 调用的cmdId
	 * @param params 参数列表
	 * @param callback 回调
	 * @param useCache 是否使用cache
	 * @return 调用结果
	 */
	public static Map<String, Object> serverCall(String callName, Map<String, Object> params, ServerCallback callback, boolean useCache) {
		// Every method forwards its arguments unchanged to ServerEngineLogic.
		return ServerEngineLogic.serverCall(callName,params,callback,useCache);
	}

	/**
	 * 后台调用
	 * @param callName 调用的cmdId
	 * @param params 参数列表
	 * @param callback 回调
	 * @return 调用结果
	 */
	public static Map<String, Object> serverCall(String callName, Map<String, Object> params, ServerCallback callback) {
		// Same as the overload above, with useCache fixed to false.
		return ServerEngineLogic.serverCall(callName,params,callback,false);
	}

	/**
	 * 后台调用
	 * @param params .
	 * @param callback .
	 * @return .
	 */
	public static Map<String, Object> serverCallRest(String methedType,String callName, Map params, Object bodyParams, ServerCallback callback) {
		// This overload takes a raw Map and always passes useCache false.
		return ServerEngineLogic.serverCallRest(methedType,callName,params,bodyParams,callback,false);
	}

	/**
	 * 后台调用
	 * @param params .
	 * @param callback .
	 * @return .
	 */
	public static Map<String, Object> serverCallRest(String methedType,String callName, Map<String, Object> params, Object bodyParams, ServerCallback callback, boolean useCache) {
		return ServerEngineLogic.serverCallRest(methedType,callName,params,bodyParams,callback,useCache);
	}

	/**
	 * 后台同步调用
	 * @param params .
	 * @param bodyParams .
	 * @param useCache .
	 * @return .
	 */
	public static Map<String, Object> serverSyncCallRest(String methedType,String callName, Map<String, Object> params, Object bodyParams, boolean useCache) {
		// This takes no callback, so the result comes only through the return value.
		return ServerEngineLogic.serverSyncCallRest(methedType,callName,params,bodyParams,useCache);
	}

	/**
	 * 后台call
	 * @param callName http接口
	 * @param params 参数列表
	 * @param callback 回调
	 * @param useCache 是否使用缓存
	 * @return 调用结果
	 */
	public static Map<String, Object> serverCallHttps(String callName, Map<String, Object> params,ServerCallback callback, boolean useCache) {
		return ServerEngineLogic.serverCallHttps(callName,params,callback,useCache);
	}

	/**
	 * 取消后台调用
	 * @param callName callName 调用的cmdId
	 * @param params 调用参数
	 *
	 */
	public static void cancelCall(String callName,Map<String,Object> params){
		// A cancelled call gets no callback from HttpResponseHandler, either on failure or on
		// response.
		ServerEngineLogic.cancelCall(callName,params);
	}

	/**
	 * 取消所有后台引擎调用
	 */
	public static void cancelCallAll(){
		ServerEngineLogic.cancelCallAll();
	}



	/**
	 * 解析cmd
	 * @param cmdString cmd
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> decodeCmd(String cmdString){
		// HttpResponseHandler treats a null result as undecodable and reports code -2.
		return ServerEngineLogic.decodeCmd(cmdString);
	}

	/**
	 * 解析cmd
	 * @param cmdString cmd
	 * @param isBit64 bit64
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> decodeCmd(String cmdString, boolean isBit64){
		return ServerEngineLogic.decodeCmd(cmdString,isBit64);
	}

	/***
	 * 保存json串
	 * @param callName cmdid
	 * @param params 调用接口参数
	 * @param content json串
	 * @return 保存成功
	 */
	public static boolean writeDataToCache(String callName,Map<String, Object> params,String content){
		// HttpResponseHandler calls this only after a successful response with caching on. For
		// restful calls the content is the {"data": ...} wrapper.
		return ServerEngineLogic.writeDataToCache(callName,params,content);
	}

	/***
	 * 从缓存中获取json串
	 * @param callName cmdid
	 * @param params 调用接口参数
	 * @return 缓存map
	 */
	public static Map readDataFromCacheRestful(String callName,Map<String, Object> params){
		return ServerEngineLogic.readDataFromCacheRestful(callName,params);
	}
}

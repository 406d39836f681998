/*
 * Fetches home-screen content from several REST endpoints and exposes each result as its own
 * LiveData for the UI to observe. Each fetch method builds a parameter map and calls
 * ServerEngine.serverCallRest with a callback. That callback parses the reply and publishes it
 * with postValue, which may be called from any thread. Most methods also inspect the map that the
 * call returns directly and, if it already carries data, publish that at once, so an observer can
 * receive a value twice for one fetch. Results from getNews for different channels accumulate in
 * the shared dataMap.
 */
package com.cc.chenzhou.zy.viewmodel;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cc.chenzhou.zy.bean.HomeNewsBean;
import com.cc.chenzhou.zy.bean.NotiResult;
import com.cc.chenzhou.zy.bean.NotiResultResult;
import com.cc.chenzhou.zy.bean.RecordsBean;
import com.cc.chenzhou.zy.bean.ScheduleCardBean;
import com.cc.chenzhou.zy.bean.TyntCardBean;
import com.cc.chenzhou.zy.ui.utils.UrlHttpUtils;
import com.google.gson.Gson;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.nets.http.Base64;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeInfoViewModel extends ViewModel {
    /**
     * Receives the raw "contents" list from the information endpoint, one untyped JSON-object map
     * per item.
     */
    private final MutableLiveData<List<Map<String, Object>>> newsDynamicListData = new MutableLiveData<>();
    private final MutableLiveData<List<Map<String,Object>>> workRemindListData = new MutableLiveData<>();
    private final MutableLiveData<List<ScheduleCardBean.DataBean>> dayWorkRemindListData = new MutableLiveData<>();

    private final MutableLiveData<List<Map<String,Object>>> calendarListData = new MutableLiveData<>();
    private final MutableLiveData<Map<String, HomeNewsBean>> newsListData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> bannerData = new MutableLiveData<>();

    private final MutableLiveData<String> positiveWordLiveData = new MutableLiveData<>();

    private final MutableLiveData<List<RecordsBean>> recordsData = new MutableLiveData<>();

    /**
     * Holds one HomeNewsBean per channelId across getNews calls, and a repeated channel replaces
     * its entry. Both the server callback and the background thread in getNews write to it. The
     * same instance is posted to newsListData, so observers see every channel fetched so far
     * rather than only the latest one.
     */
    private Map<String, HomeNewsBean> dataMap = new ConcurrentHashMap<>();

    public MutableLiveData<Map<String, HomeNewsBean>> getNewsListData() {
        return newsListData;
    }

    public MutableLiveData<List<String>> getBannerData() {
        return bannerData;
    }

    public MutableLiveData<List<ScheduleCardBean.DataBean>> getDayWorkRemindListData() {
        return dayWorkRemindListData;
    }

    public MutableLiveData<List<Map<String,Object>>> getCalendarListData() {
        return calendarListData;
    }

    public MutableLiveData<List<Map<String,Object>>> getNewsDynamicListData() {
        return newsDynamicListData;
    }

    public MutableLiveData<List<Map<String,Object>>> getWorkRemindListData() {
        return workRemindListData;
    }

    public MutableLiveData<String> getPositiveWordLiveData() {
        return positiveWordLiveData;
    }

    public MutableLiveData<List<RecordsBean>> getRecordsData() {
        return recordsData;
    }

    private final MutableLiveData<NotiResultResult> notiDetail = new MutableLiveData<>();

    /**
     * Returns the field itself rather than a read-only view, so callers can post to it as well as
     * observe it.
     */
    public final MutableLiveData<NotiResultResult> getNotiDetail() {
        return notiDetail;
    }

    //获取新闻公告 消息动态
    public void fetchNewsDynamic(){
        Map<String, Object> param = new HashMap<>();
        param.put("categoryId", DE.getGlobalVar("categoryId"));
        // Page 1 with a page size of 2 asks for at most the two newest items for the category
        // stored in the global "categoryId".
        param.put("pageNo", "1");
        param.put("pageSize", "2");

        Map<String, Object> map = ServerEngine.serverCallRest("GET", "/app/v1/informations",param ,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                Message.obtain();
                if (b) {
                    if (map != null && map.get("data") != null) {
                        // The list sits one level below the top, under data.contents, and the
                        // casts assume data is a map and contents is a list of maps.
                        List<Map<String, Object>> data = (List<Map<String, Object>>) ((Map) map.get("data")).get("contents");
                        newsDynamicListData.postValue(data);
                    }
                }
                return false;
            }
        }, true);
        // setValue, unlike postValue, must run on the main thread, so this immediate path relies
        // on the method being called from it.
        if (map != null && map.get("data") != null){
            List<Map<String,Object>> data = (List<Map<String, Object>>) ((Map) map.get("data")).get("contents");
            newsDynamicListData.setValue(data);
        }
    }

    //获取每日一句
    public void fetchPositiveWord(){
        Map<String, Object> param = new HashMap<>();
        param.put("categoryId", DE.getGlobalVar("categoryId"));
        Map<String, Object> map = ServerEngine.serverCallRest("GET", "/app/v1/common/positiveword", param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null && map.get("data") != null) {
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        // StrUtils.o2s turns the raw field into a String before it is posted.
                        String positiveWord = StrUtils.o2s(data.get("positiveword"));
                        positiveWordLiveData.postValue(positiveWord);
                    }
                }
                return false;
            }
        }, true);

        if (map != null && map.get("data") != null) {
            Map<String, Object> data = (Map<String, Object>) map.get("data");
            String positiveWord = StrUtils.o2s(data.get("positiveword"));
            positiveWordLiveData.setValue(positiveWord);
        }
    }

    //一个星期任务清单
    //note:获取 今天起加7天以的手机写日程列表
    public void fetchWorkRemindSchedules(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Adding zero days leaves the calendar at the current moment. The next add moves the same
        // instance forward, so endTime is always seven calendar days after startTime.
        calendar.add(Calendar.DAY_OF_YEAR, 0);
        String startTime = sdf.format(calendar.getTime()); // 当前天

        calendar.add(Calendar.DAY_OF_YEAR, 7 );
        // Calendar rolls over month and year ends, so a start on the 28th of a 31-day month gives
        // an end on the 4th of the next month. Both values are eight-digit yyyyMMdd strings.
        String endTime = sdf.format(calendar.getTime());  // 7天后

        Map<String, Object> param = new HashMap<>();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        Map<String, Object> map = ServerEngine.serverCallRest("GET", "/app/v1/schedules", param,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    // Only a list under "data" is posted, and any other shape leaves the LiveData
                    // unchanged.
                    if (map.get("data") != null && map.get("data") instanceof List) {
                        workRemindListData.postValue((List<Map<String, Object>>) map.get("data"));
                    }
                }
                return false;
            }
        }, true);
        if (map != null && map.get("data") instanceof List){
            List<Map<String,Object>> data = (List<Map<String, Object>>) map.get("data");
            workRemindListData.setValue(data);
        }
    }

    //根据天来获取当前日程 schedule/day/{day}
    public void getCurDaySchedule(String day){
        Map param = new HashMap<>();
        // The day is sent twice, once as the path segment and once as a query parameter, together
        // with the logged-in user id.
        param.put("day", day);
        param.put("userId", DE.getUserId());
        Map<String, Object> map = ServerEngine.serverCallRest("GET", "/app/v1/schedules/day/"+ day, param,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b && map != null) {
                    Gson gson = new Gson();
                    // Serializing the whole response map back to JSON and parsing it as
                    // ScheduleCardBean turns the untyped maps into typed DataBean entries. The
                    // bean is read from the top level of the response, not from the "data"
                    // subtree.
                    String json = gson.toJson(map);
                    ScheduleCardBean scheduleCardBean = gson.fromJson(json, ScheduleCardBean.class);
                    List<ScheduleCardBean.DataBean> data = scheduleCardBean.getData();
                    dayWorkRemindListData.postValue(data);
                }
                return false;
            }
        }, true);
        if(map != null && map.get("data") instanceof List){
            Gson gson = new Gson();
            String json = gson.toJson(map);
            ScheduleCardBean scheduleCardBean = gson.fromJson(json, ScheduleCardBean.class);
            List<ScheduleCardBean.DataBean> data = scheduleCardBean.getData();
            dayWorkRemindListData.setValue(data);
        }
    }

    //获取日历
    public void getScheduleCalendar(){
        Map<String, Object> map = ServerEngine.serverCallRest("GET", "/app/v1/common/calendar",null,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null) {
                        List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
                        calendarListData.postValue(data);
                    }
                }
                return false;
            }
        }, true);
        // Unlike the other immediate paths, this one uses postValue, which queues the value for
        // the main thread instead of setting it synchronously.
        if(map != null && map.get("data") instanceof List){
            List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
            calendarListData.postValue(data);
        }
    }

    //获取轮播图
    public void getBanner(){

        Map<String, Object> map = ServerEngine.serverCallRest("GET", "",null,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null) {
                        List<String> data = (List<String>) map.get("data");
                        bannerData.postValue(data);
                    }
                }
                return false;
            }
        }, true);
        if (map != null && map.get("data") instanceof List){
            List<String> data = (List<String>) map.get("data");
            bannerData.setValue(data);
        }
    }

    //获取新闻公告 公告
    public void getNews(final String channelId){
        // The query fields are not sent as separate parameters. They are serialized to JSON and
        // Base64-encoded, then passed as the single "content" parameter. A start of 0 with a count
        // of 10 requests the first ten documents of the channel.
        Map params = new HashMap();
        params.put("channelId", channelId) ;
        params.put("start", "0") ;
        params.put("count", "10") ;
        params.put("userName", "portaluser");
        params.put("grantUserName", "portaluser");
        params.put("site", "czzy");

        Gson gson = new Gson();
        byte[] bytes = gson.toJson(params).getBytes();
        String content = Base64.encode(bytes);

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("content", content);

        Map<String, Object> map = ServerEngine.serverCallRest("GET", "/creatorCMS/docManage/remotePubDocList.page",requestParams,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null) {
                        Gson gson = new Gson();
                        // The "data" subtree is re-serialized and parsed as HomeNewsBean. The
                        // channel id is then set on the bean so each entry in dataMap knows its
                        // own channel.
                        String str = gson.toJson(map.get("data"));
                        HomeNewsBean notice = gson.fromJson(str,HomeNewsBean.class);
                        notice.setChannelId(channelId);
                        dataMap.put(channelId, notice);
                        //note: 使用postValue，在MainThread调用observe
                        newsListData.postValue(dataMap);
                    }
                }
                return false;
            }
        }, true);
        if (map != null && map.get("data") instanceof List){
            String str = gson.toJson(map.get("data"));
            HomeNewsBean notice = gson.fromJson(str,HomeNewsBean.class);
            notice.setChannelId(channelId);
            // This local map shadows the field. The immediate path therefore posts a map with only
            // this channel and leaves the accumulated results untouched.
            Map<String, HomeNewsBean> dataMap = new HashMap<>();
            dataMap.put(channelId, notice);
            //note: 使用postValue，在MainThread调用observe
            newsListData.postValue(dataMap);
        }

        // A second request for the same list runs on a new thread through UrlHttpUtils, with the
        // encoded content appended to the URL. Here the whole response body, not a "data" subtree,
        // is parsed as HomeNewsBean. This request and the callback above write the same channel
        // key, so whichever finishes last decides the stored value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UrlHttpUtils.post("GET", NetLibConfig.SERVER_PATH_HTTP + "creatorCMS/docManage/remotePubDocList.page?content="+content,params, new UrlHttpUtils.UrlHttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body is skipped. onFailure does nothing, so on an error the
                        // previously posted map stays in place.
                        if (!TextUtils.isEmpty(response)){
                            Gson gson = new Gson();
                            HomeNewsBean notice = gson.fromJson(response,HomeNewsBean.class);
                            notice.setChannelId(channelId);
                            dataMap.put(channelId, notice);
                            //note: 使用postValue，在MainThread调用observe
                            newsListData.postValue(dataMap);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            }
        }).start();
    }

    //【GET】获取通知消息列表
    //jsrxm 接收人姓名  jsrxgh 接收人教工号
    public void getNotificationList(String currentPage,String pageSize){
        Map<String, Object> params = new HashMap<>();
        // The receiver fields come from the global "userName" and the user id. The page number and
        // page size are passed on as given, without checks.
        params.put("jsrxm", DE.getGlobalVar("userName"));
        params.put("jsrxgh",DE.getUserId());
        params.put("clearOA","1");
        params.put("pageNo", currentPage);
        params.put("pageSize", pageSize);
        ServerEngine.serverCallRest("GET", "/project/v1/tzgg/jsrxx/list", params,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null && map.get("data") != null) {
                        Gson gson = new Gson();
                        String str = gson.toJson(map.get("data"));
                        // The records are nested two levels deep: "data" is parsed as TyntCardBean
                        // and the list is read from its result.
                        TyntCardBean tyntCardBean = gson.fromJson(str,TyntCardBean.class);

                        recordsData.postValue(tyntCardBean.getResult().getRecords());
                    } else {
                        // Null is posted both when "data" is missing and when the call fails.
                        // Observers must therefore handle a null list and can tell a finished but
                        // empty request from one still pending.
                        recordsData.postValue(null);
                    }
                } else {
                    recordsData.postValue(null);
                }
                return false;
            }
        }, true);
    }

    //【GET】查询通知公告详情
    public void getNotiDetail(final String id) {
        Map<String, Object> params = new HashMap<>();
        // Only the id is sent, and it is passed on unchanged.
        params.put("id", id);

        ServerEngine.serverCallRest("GET", "/project/v1/tzgg/tzggxx/queryById", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null && map.get("data") != null) {

                        Gson gson = new Gson();
                        String str = gson.toJson(map.get("data"));
                        // Writes the raw detail JSON to the debug log under the tag
                        // "getNotiDetail::".
                        Log.d("getNotiDetail::",str);
                        NotiResult notiResult = gson.fromJson(str,NotiResult.class);
                        // The data is parsed as NotiResult and only its inner result is posted.
                        // Every failure path posts null instead.
                        notiDetail.postValue(notiResult.getResult());
                    } else {
                        notiDetail.postValue(null);
                    }
                } else {
                    notiDetail.postValue(null);
                }
                return false;
            }
        }, true);
    }
}

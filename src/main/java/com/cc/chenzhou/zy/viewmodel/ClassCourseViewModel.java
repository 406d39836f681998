/*
 * Loads class-schedule data over REST and publishes it through LiveData for observers. Each fetch
 * method starts an asynchronous ServerEngine call. Its callback checks success and the shape of
 * the data field, and only when these match does it post to its LiveData with postValue, which
 * works from any thread; a failed or malformed response leaves the LiveData unchanged.
 * fetchToadyClassList chains two calls: it looks up the user's current class, then asks for that
 * class's course arrangement and keeps only today's entries. The room and place fetches build
 * lookup maps from ids or codes to display values.
 */
package com.cc.chenzhou.zy.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cc.chenzhou.zy.bean.CourseCardBean;
import com.cc.chenzhou.zy.ui.utils.DateUtil;
import com.google.gson.Gson;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级课表ViewModel
 */
public class ClassCourseViewModel extends ViewModel {
    /**
     * Today's course entries for the user's class, filled by the two-step fetchToadyClassList.
     */
    private final MutableLiveData<List<Map<String,Object>>> todayClassListData = new MutableLiveData<>();
    /**
     * Maps place codes to names from the course_placeName dictionary.
     */
    private final MutableLiveData<Map<String,Object>> classPlaceMapData = new MutableLiveData<>();
    /**
     * Maps room ids to room numbers.
     */
    private final MutableLiveData<Map<String,Object>> classRoomMapData = new MutableLiveData<>();

    /**
     * Courses for one day, bound into CourseCardBean.
     */
    private final MutableLiveData<CourseCardBean> todayCourseData = new MutableLiveData<>();


    public MutableLiveData<CourseCardBean> getTodayCourseData() {
        return todayCourseData;
    }

    public MutableLiveData<List<Map<String, Object>>> getTodayClassListData() {
        return todayClassListData;
    }

    public MutableLiveData<Map<String, Object>> getClassPlaceMapData() {
        return classPlaceMapData;
    }

    public MutableLiveData<Map<String, Object>> getClassRoomMapData() {
        return classRoomMapData;
    }

    /**
     * 读取当天课程数据
     */
    public void fetchToadyClassList(){
        Map<String,Object> param = new HashMap<>();
        // The user id from DE selects whose current class is returned.
        param.put("userId", DE.getUserId());
        ServerEngine.serverCallRest("GET", "/app/v1/classes/currentclass", param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> response, boolean success, int callCode, String extraMsg, Map<String, Object> extraData) {
                // Only a map-shaped data field carries a class id; anything else ends the chain
                // without posting.
                if (success && response != null && response.get("data") instanceof Map) {
                    Map data = (Map) response.get("data");
                    String classId = StrUtils.o2s(data.get("classId"));
                    queryClassCourse(classId);
                }
                return false;
            }
        });
    }

    private void queryClassCourse(String classId){
        // The class id becomes part of the request path.
        ServerEngine.serverCallRest("GET", "/app/v1/coursearrange/classid/" + classId, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> response, boolean success, int callCode, String extraMsg, Map<String, Object> extraData) {
                List<Map<String,Object>> list = null;
                if (success && response != null && response.get("data") instanceof Map) {
                    Map data = (Map) response.get("data");
                    if(data.get("camap") instanceof Map){
                        Map map = (Map) data.get("camap");

                        // Entries are keyed by class id, an underscore and today's date, so class
                        // 12 gives 12_ followed by the eight date digits.
                        String cString = classId + "_" + DateUtil.getCurrentTimeByFormat("yyyyMMdd");
                        // If today's key is missing or not a list, nothing is posted and observers
                        // keep the previous value.
                        if(map.get(cString)instanceof List){
                            list = (List<Map<String, Object>>) map.get(cString);
                            todayClassListData.postValue(list);
                        }
                    }
                }
                return false;
            }
        });
    }

    public void fetchClassRoomList(){
        ServerEngine.serverCallRest("GET", "/app/v1/classerooms/classroomlist", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> response, boolean success, int callCode, String extraMsg, Map<String, Object> extraData) {
                List<Map<String,Object>> list = null;
                // Unlike the other fetches, the data field here is a list at the top level.
                if (success && response != null && response.get("data") instanceof List) {
                    list = (List<Map<String, Object>>) response.get("data");

                    Map<String,Object> map  = new HashMap<>();
                    // An empty list still posts an empty map, so observers learn there are no
                    // rooms.
                    if(list != null && list.size() > 0){
                        for (Map<String, Object> item:
                             list) {
                            // Both key and value are strings; a repeated room id keeps the last
                            // room number.
                            map.put(StrUtils.o2s(item.get("roomId")),StrUtils.o2s(item.get("roomNum")));
                        }
                    }
                    classRoomMapData.postValue(map);
                }
                return false;
            }
        });
    }

    public void fetchCoursePlaceList(){
        List<String> code = new ArrayList<>();
        Map<String,Object> param = new HashMap<>();

        // The dictionary request takes a list of codes; only course_placeName is asked for, and
        // the reply is keyed by that same code.
        code.add("course_placeName");
        param.put("code",code);
        ServerEngine.serverCallRest("GET", "/udp/v1/dictdata", param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> response, boolean success, int callCode, String extraMsg, Map<String, Object> extraData) {
                if (success && response != null && response.get("data") instanceof Map) {
                    Map data = (Map) response.get("data");

                    if(data.get("course_placeName") instanceof List){
                        List<Map<String,Object>> list = (List<Map<String, Object>>) data.get("course_placeName");
                        Map<String,Object> map  = new HashMap<>();

                        for (Map<String,Object> item:
                                list) {
                            // Keys are stringified codes and values are the raw name objects; a
                            // repeated code keeps the last name.
                            map.put(StrUtils.o2s(item.get("value")),item.get("name"));
                        }

                        classPlaceMapData.postValue(map);
                    }
                }
                return false;
            }
        });
    }

    public void fetchTodayCourseList(String date){
        Map<String,Object> param = new HashMap<>();
        param.put("day",date);
        ServerEngine.serverCallRest("GET", "/eamp/v1/course/day", param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> response, boolean success, int callCode, String extraMsg, Map<String, Object> extraData) {
                if (success && response != null && response.get("data") instanceof Map) {
                    Map data = (Map) response.get("data");

                    Gson gson = new Gson();
                    // Round-trips the map through JSON so Gson can bind it into CourseCardBean's
                    // fields.
                    String s = gson.toJson(data);
                    CourseCardBean bean = new Gson().fromJson(s, CourseCardBean.class);
                    todayCourseData.postValue(bean);
                } else {
                    // On failure the global course week values are set to empty strings, so code
                    // reading them finds no week.
                    DE.setGlobalVar("course_week", "");
                    DE.setGlobalVar("course_maxWeek", "");
                }
                return false;
            }
        });
    }

    public void fetchWeekCourseList(String week){
        Map<String,Object> param = new HashMap<>();
        param.put("week",week);
        ServerEngine.serverCallRest("GET", "/eamp/v1/course/week", param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> response, boolean success, int callCode, String extraMsg, Map<String, Object> extraData) {
                if (success && response != null && response.get("data") instanceof Map) {
                    Map data = (Map) response.get("data");
                }
                return false;
            }
        });
    }
}

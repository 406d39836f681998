/*
 * Runs two matching queries, pending items via taskRun and handled items via taskHis, each
 * filtered by title and paged, and each feeding its own LiveData. Each response map is converted
 * to a WorkApprovalBean by a Gson round trip and posted. A new page replaces the previous value
 * rather than appending, so any accumulation across pages is left to observers.
 */
package com.cc.chenzhou.zy.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cc.chenzhou.zy.bean.WorkApprovalBean;
import com.google.gson.Gson;

import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkApprovalViewModel extends ViewModel {

    private MutableLiveData<WorkApprovalBean> undoWorkData = new MutableLiveData<>();
    private MutableLiveData<WorkApprovalBean> didWorkData = new MutableLiveData<>();

    public MutableLiveData<WorkApprovalBean> getUndoWorkData() {
        return undoWorkData;
    }

    public MutableLiveData<WorkApprovalBean> getDidWorkData() {
        return didWorkData;
    }

    public void questUndoWorkData(String title, int pageIndex, int pageSize){
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("title",title);
        paramsMap.put("pageIndex",pageIndex);
        paramsMap.put("pageSize",pageSize);
        // Unlike the to-do fetch, the parameters go in the fourth argument rather than the third,
        // and an extra true is passed; the returned map is checked below as well.
        Map<String, Object> mapData = ServerEngine.serverCallRest("POST", "/app/v1/examineworks/taskRun", null, paramsMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                // The boolean flag is not checked here, so any non-null response map is converted
                // and posted.
                if (map != null) {
                    // Serialising the map to JSON and parsing it back maps the nested maps and
                    // lists onto WorkApprovalBean fields by name; fields with no matching key keep
                    // their defaults.
                    WorkApprovalBean workApprovalBean = new Gson().fromJson(new Gson().toJson(map), WorkApprovalBean.class);
                    undoWorkData.postValue(workApprovalBean);
                }
                return false;
            }
        }, true);

        // Also covers a map returned straight from the call; setValue delivers at once but must
        // run on the main thread.
        if (mapData != null && mapData.get("data") instanceof List) {
            WorkApprovalBean workApprovalBean = (WorkApprovalBean) mapData.get("data");
            undoWorkData.setValue(workApprovalBean);
        }
    }

    /**
     * Mirrors questUndoWorkData but queries taskHis and feeds didWorkData.
     */
    public void questDidWorkData(String title, int pageIndex, int pageSize){
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("title",title);
        paramsMap.put("pageIndex",pageIndex);
        paramsMap.put("pageSize",pageSize);
        Map<String, Object> mapData = ServerEngine.serverCallRest("POST", "/app/v1/examineworks/taskHis", null, paramsMap, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (map != null) {
                    WorkApprovalBean workApprovalBean = new Gson().fromJson(new Gson().toJson(map), WorkApprovalBean.class);
                    didWorkData.postValue(workApprovalBean);
                }
                return false;
            }
        }, true);

        if (mapData != null && mapData.get("data") instanceof List) {
            WorkApprovalBean workApprovalBean = (WorkApprovalBean) mapData.get("data");
            didWorkData.setValue(workApprovalBean);
        }
    }
}

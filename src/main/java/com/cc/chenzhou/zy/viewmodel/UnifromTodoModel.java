package com.cc.chenzhou.zy.viewmodel;

import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnifromTodoModel extends ViewModel {
    private final MutableLiveData<List<Map<String, Object>>> todoListLiveDate = new MutableLiveData<>();

    private final LiveData<Integer> undoCount;

    public UnifromTodoModel() {
        Log.d("","FLAG-----SessionViewModle()");

        // The mapped count only updates while something observes it, because Transformations.map
        // subscribes to the source list only when active.
        undoCount = Transformations.map(todoListLiveDate, new Function<List<Map<String, Object>>, Integer>() {
            @Override
            public Integer apply(List<Map<String, Object>> input) {
                return calculateUnDoCount(input);
            }
        });
    }

    public MutableLiveData<List<Map<String, Object>>> getTodoListLiveDate() {
        return todoListLiveDate;
    }

    public LiveData<Integer> getUnDoCount() {
        return undoCount;
    }

    public void fetchUniformTodo() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pageNo", "1");
        // A page size of 10000 fetches up to that many tasks in one page, so the count covers them
        // all unless there are more.
        paramsMap.put("pageSize", "10000");

        ServerEngine.serverCallRest("POST", "/app/v1/examineworks/taskRun", paramsMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                // Publishes only when the boolean flag is true and a data entry exists; otherwise
                // the previous list and count stay as they were.
                if (b && map != null && map.get("data") != null) {
                    List<Map<String, Object>> mDatas = (List<Map<String, Object>>) ((Map) map.get("data")).get("contents");
                    // postValue hands the list to the main thread, so this callback may run on any
                    // thread.
                    todoListLiveDate.postValue(mDatas);
                }
                return false;
            }
        });

    }

    /**
     * Example: a contents list of 3 maps gives 3, and a data entry with no contents (a null list)
     * gives 0.
     */
    private Integer calculateUnDoCount(List<Map<String, Object>> input) {
        if (input == null) {
            return 0;
        }

        return input.size();
    }
}

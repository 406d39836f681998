package com.cc.chenzhou.zy.viewmodel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.im.dbhelper.IMDBHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.MessageSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionViewModle extends ViewModel {
    private final MutableLiveData<List<MessageSession>> sessionLiveDate = new MutableLiveData<>();
    private static final int REFRESH_LOCAL_SESSION_OK = 101;

    private final LiveData<Integer> unreadCount;

    public SessionViewModle() {
       Log.d("","FLAG-----SessionViewModle()");

        unreadCount = Transformations.map(sessionLiveDate, new Function<List<MessageSession>, Integer>() {
            @Override
            public Integer apply(List<MessageSession> input) {
                return calculateUnReadCount(input);
            }
        });
    }

    public MutableLiveData<List<MessageSession>> getCurSessionList() {
        return sessionLiveDate;
    }

    public LiveData<Integer> getUnreadCount() {
        return unreadCount;
    }


    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == REFRESH_LOCAL_SESSION_OK) {
                List<MessageSession> data = (List<MessageSession>) msg.obj;
                sessionLiveDate.setValue(data);
            }

            return false;
        }
    });

    public void refreshSessionNet() {
        Log.d("","FLAG-----refreshSessionNet");
        ServerEngine.serverCallRest("GET", "/im/v1/mysessions", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b && map != null && map.get("data") != null) {
                    List<Map<String, Object>> mDatas = (List<Map<String, Object>>) map.get("data");

                    //更新数据库
                    SessionDaoHelper.updateMessageSession(mDatas);

                    List<MessageSession> sessionDataNoDel = getAllSessionDataNoDel();
                    sessionLiveDate.postValue(sessionDataNoDel);

                    getUserInfoByIds(sessionDataNoDel);
                } else {
                    sessionLiveDate.postValue(null);
                }
                return false;
            }
        });


    }

    public void deleteSessions(String sessionId) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("isDelete", "true");
        ServerEngine.serverCallRest("PUT", String.format("/im/v1/mysessions/%s/setting", sessionId), null, paramsMap, null);
        IMDBHelper.getInstance().getDaoSession().getMessageSessionDao().deleteByKey(sessionId);
        refreshSessionLocal();
    }

    public void refreshSessionLocal() {
        try {
            List<MessageSession> sessionDataNoDel = getAllSessionDataNoDel();
            Message msg = mHandler.obtainMessage();
            msg.obj = sessionDataNoDel;
            msg.what = REFRESH_LOCAL_SESSION_OK;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Integer calculateUnReadCount(List<MessageSession> messageSessionList) {
        if (messageSessionList == null) {
            return 0;
        }
        int unreadCount = 0;
        try {
            for (MessageSession messageSession : messageSessionList) {
                Map<String, Object> mySessionSettingMap = (Map<String, Object>) messageSession.getContent().get("mySessionSetting");
                String isDelete = mySessionSettingMap != null ? StrUtils.o2s(mySessionSettingMap.get("isDelete")) : "false";
                if ("true".equals(isDelete)) {
                    continue;
                }
                unreadCount += messageSession.getBadgeNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unreadCount;
    }

    private List<MessageSession> getAllSessionDataNoDel() {
        try {
            List<MessageSession> allMessageSessionTemp = SessionDaoHelper.getAllMessageSession();
            List<MessageSession> allMessageSession = new ArrayList<>();
            List<MessageSession> isTopSessionList = new ArrayList<MessageSession>();

            for (int i = 0; i < allMessageSessionTemp.size(); i++) {
                MessageSession messageSession = allMessageSessionTemp.get(i);

                Map<String, Object> mySessionSettingMap = (Map<String, Object>) messageSession.getContent().get("mySessionSetting");
                String isDelete = mySessionSettingMap != null ? StrUtils.o2s(mySessionSettingMap.get("isDelete")) : "false";
                String isTop = mySessionSettingMap != null ? StrUtils.o2s(mySessionSettingMap.get("isTop")) : "false";
                if ("true".equals(isDelete)) {
                    continue;
                }

                if ("true".equals(isTop)) {
                    isTopSessionList.add(messageSession);
                } else {
                    allMessageSession.add(messageSession);
                }
            }

            if (isTopSessionList.size() > 0) {
                allMessageSession.addAll(0, isTopSessionList);
            }
            return allMessageSession;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void getUserInfoByIds(List<MessageSession> messageSessions) {
        List<String> saasContact = new ArrayList<String>();
        List<String> publicContact = new ArrayList<String>();
        for (MessageSession session : messageSessions) {
            if ("p2p".equals(session.getSessionType())) {
                if (!StrUtils.isBlank(session.getOppositeId())) {
                    saasContact.add(session.getOppositeId());
                }
            } else if ("notification".equals(session.getSessionType())) {
                if (!StrUtils.isBlank(session.getOppositeId())) {
                    publicContact.add(session.getOppositeId());
                }
            }
        }

        if (saasContact.size() > 0) {
            List<String> needContact = ContactDaoHelper.isTableNoContainIds(saasContact);
            if (needContact.size() > 0) {
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("userId", needContact);
                ServerEngine.serverCallRest("GET", "/app/v1/saasusers", paramsMap, null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                        if (b && map != null) {
                            List<Map<String, Object>> mDatas = null;
                            try {
                                mDatas = (List<Map<String, Object>>) map.get("data");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mDatas == null || mDatas.size() <= 0) {
                                return false;
                            }

                            //存入通讯录
                            ContactDaoHelper.insertContactsByType(mDatas, "Q");
                            //修改会话
                            SessionDaoHelper.updateMessageSessionRefresh(mDatas);

                            refreshSessionLocal();
                        }
                        return false;
                    }
                });
            }
        }
        if (publicContact.size() > 0) {
            List<String> needPublicContact = PublicAccountHelper.isTableNoContainIds(publicContact);
            if (needPublicContact != null) {
                if (needPublicContact.size() > 0) {
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("id", needPublicContact);
                    paramsMap.put("type", "app");
                    paramsMap.put("categoryId", DE.getGlobalVar("categoryId"));
                    ServerEngine.serverCallRest("GET", "/app/v1/apps", paramsMap, null, new ServerCallback() {
                        @Override
                        public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                            if (b && map != null && map.get("data") != null && map.get("data") instanceof List) {
                                List<Map<String, Object>> mDatas = (List<Map<String, Object>>) map.get("data");
                                if (mDatas != null && mDatas.size() > 0) {
                                    for (Map<String, Object> data : mDatas) {
                                        data.put("appId", StrUtils.o2s(data.get("id")));
                                    }
                                    //修改会话
                                    SessionDaoHelper.updateAppSessionRefresh(mDatas);
                                    //修改联系人
                                    PublicAccountHelper.updata2DBWithOutDelete(mDatas);
                                }
                                refreshSessionLocal();
                            }

                            return false;
                        }
                    });
                }
            }
        }
    }
}

package com.cc.chenzhou.zy.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cc.chenzhou.zy.bean.UnReadNoticeData;
import com.cc.chenzhou.zy.bean.UnreadGoodRepair;
import com.google.gson.Gson;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;
import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds app lists, unread counters and the user's avatar URL. Most fetches publish null or 0 on
 * failure so observers learn the request ended. fetchRecentPubApp and fetchFavoritesPubApp publish
 * nothing from the callback when the call fails.
 */
public class PubAccountModle extends ViewModel {

    private final  MutableLiveData<List<PublicAccount>> allPublicAccount = new MutableLiveData<>();
    private final MutableLiveData<List<PublicAccount>> recentPublicAccount = new MutableLiveData<>();
    private final MutableLiveData<List<PublicAccount>> favoritesPublicAccount  = new MutableLiveData<>();
    private final MutableLiveData<UnReadNoticeData> unReadNoticeData = new MutableLiveData<>();
    private final MutableLiveData<String> zp = new MutableLiveData<>();
    private final MutableLiveData<Integer> UnreadNum  = new MutableLiveData<>();

    public MutableLiveData<List<PublicAccount>> getAllPublicAccount() {
        return allPublicAccount;
    }

    public MutableLiveData<List<PublicAccount>> getRecentPublicAccount() {
        return recentPublicAccount;
    }

    public MutableLiveData<List<PublicAccount>> getFavoritesPublicAccount() {
        return favoritesPublicAccount;
    }

    public MutableLiveData<UnReadNoticeData> getUnReadNoticeData() {
        return unReadNoticeData;
    }

    public MutableLiveData<String> getZp() {
        return zp;
    }

    public MutableLiveData<Integer> getUnreadNum() {
        return UnreadNum;
    }

    public void fetchAllPublicAccount(){
        Map<String, Object> map = new HashMap<>();
        map.put("type", "app");
        ServerEngine.serverCallRest("GET", "/app/v1/apps", map,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null && map.get("data") != null && map.get("data") instanceof List) {
                        List publicAccountList = (List) map.get("data");
                        // The local table is rewritten only when the server returns a non-empty
                        // list. An empty list leaves the stored accounts in place, and the full
                        // local table is published either way.
                        if (publicAccountList != null && publicAccountList.size() > 0) {
                            PublicAccountHelper.updataDBwithSQLiteStatement(publicAccountList);
                        }
                        List<PublicAccount> allLoacalPublicAccount = PublicAccountHelper.getAllPublicAccount();
                        allPublicAccount.postValue(allLoacalPublicAccount);
                    } else {
                        allPublicAccount.postValue(null);
                    }
                } else {
                    allPublicAccount.postValue(null);
                }
                return false;
            }
        }, false);
    }


    public void fetchUnreadNum(){
        ServerEngine.serverCallRest("GET", "/project/v1/hq/wxxmxx/getDbTj", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                // Every path publishes a value, 0 when the call fails, when data is not a map, or
                // when parsing throws, so observers always receive a count.
                Integer numVal = 0 ;
                if(b){
                    if(map != null && map.get("data") != null && map.get("data") instanceof Map){
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        // A missing result inside the parsed bean raises an exception here, and
                        // that case also falls back to 0.
                        try {
                            if(data != null){
                                Gson gson = new Gson();
                                String str = gson.toJson(data);
                                UnreadGoodRepair noticeResultResult = gson.fromJson(str,UnreadGoodRepair.class);
                                UnreadNum.postValue(noticeResultResult.getResult().getGoodRepair_zs_2());
                            } else {
                                UnreadNum.postValue(numVal);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            UnreadNum.postValue(numVal);
                        }
                    } else {
                        UnreadNum.postValue(numVal);
                    }
                } else {
                    UnreadNum.postValue(numVal);
                }
                return false;
            }
        });
    }

    //get recently pubic app
    public void fetchRecentPubApp(){
        Map<String, Object> map = new HashMap<>();
        map.put("categoryId", DE.getGlobalVar("categoryId"));
        map.put("type", "app");
        map.put("model", "recently");
        Map<String, Object> map2 = ServerEngine.serverCallRest("GET", "/app/v1/apps", map,null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null && map.get("data") != null && map.get("data") instanceof List) {
                        List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
                        List<PublicAccount> recentData = new ArrayList<>();
                        // An empty or missing list still publishes an empty list, not null.
                        if(data != null && data.size() > 0 ){
                            for (Map<String, Object> item:
                                    data) {
                                recentData.add( new PublicAccount(item));
                            }
                        }
                        recentPublicAccount.postValue(recentData);
                    }
                }
                return false;
            }
        }, true);

        // A returned map without data publishes an empty list.
        if(map2 != null){
            List<Map<String, Object>> data2 = (List<Map<String, Object>>) map2.get("data");
            List<PublicAccount> recentData2 = new ArrayList<>();
            if(data2 != null && data2.size() > 0 ){
                for (Map<String, Object> item:
                        data2) {
                    recentData2.add( new PublicAccount(item));
                }
            }
            recentPublicAccount.postValue(recentData2);
        }

    }

    // 获取我收藏的常用应用
    public void fetchFavoritesPubApp(){
        Map<String, Object> map = new HashMap<>();
        map.put("type", "app");
        Map<String, Object> map2 = ServerEngine.serverCallRest("GET", "/app/v1/favorites", map, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if (b) {
                    if (map != null && map.get("data") != null && map.get("data") instanceof List) {
                        List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
                        List<PublicAccount> favData = new ArrayList<>();
                        if(data != null && data.size() > 0 ){
                            for (Map<String, Object> item:
                                    data) {
                                PublicAccount publicAccount = new PublicAccount(item);
                                // appType "0" marks the item as not favorite. Any other value,
                                // null included, marks it favorite.
                                if ("0".equals(publicAccount.appType)) {
                                    publicAccount.putValue("favorite", false);
                                } else {
                                    publicAccount.putValue("favorite", true);
                                }
                                favData.add( publicAccount);
                            }
                        }
                        favoritesPublicAccount.postValue(favData);
                    }
                }
                return false;
            }
        }, true);

        // Items from the returned map are published without the favorite flag set here.
        if(map2 != null){
            List<Map<String, Object>> data2 = (List<Map<String, Object>>) map2.get("data");
            List<PublicAccount> favData = new ArrayList<>();
            if(data2 != null && data2.size() > 0 ){
                for (Map<String, Object> item:
                        data2) {
                    favData.add( new PublicAccount(item));
                }
            }
            favoritesPublicAccount.postValue(favData);
        }

    }

    public void fetchUnReadNotice(){
        ServerEngine.serverCallRest("GET", "/project/v1/gg/appMessage/queryAppMessage", null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                if(b){
                    // The data map is round-tripped through Gson to bind it to UnReadNoticeData. A
                    // failed call, or data that is missing or not a map, publishes null.
                    if(map != null && map.get("data") != null && map.get("data") instanceof Map){
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        Gson gson = new Gson();
                        String str = gson.toJson(data);
                        UnReadNoticeData noticeResultResult = gson.fromJson(str,UnReadNoticeData.class);
                        unReadNoticeData.postValue(noticeResultResult);
                    } else {
                        unReadNoticeData.postValue(null);
                    }
                } else {
                    unReadNoticeData.postValue(null);
                }
                return false;
            }
        }, false);
    }

    /**
     * Re-reads the user's photo path by work number. It then updates the cached LoginUser, the
     * global avatar variable and zp, in that order.
     */
    public void syncHeadImageViewAfterUpLoad(){

        Map params = new HashMap();
        params.put("workno",DE.getGlobalVar("workNo"));

        try {
            ServerEngine.serverCallRest("GET", "/project/v1/xs/xsjbxx/queryUserInfByWorkno", params, null, new ServerCallback() {
                @Override
                public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                    if (b) {
                        //update user info cache
                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                        Map<String, Object> dataResult = (Map<String, Object>) data.get("result");

                        String avatar =  StrUtils.o2s(dataResult.get("zp"));
                        // The path from zp is inserted as is, without URL encoding, so it must
                        // already be valid inside a query string.
                        String imageUrl = String.format("http://files.school-portal.example/project/v1/comm/minio/view?path=%s", avatar);

                        if(TextUtils.isEmpty(avatar)){
                            return false;
                        }

                        // Without a cached LoginUser for the current user id, nothing is updated
                        // or published, and zp keeps its previous value.
                        LoginUser user = LoginUserHelper.getLoginUser(DE.getUserId());
                        if (user == null) {
                            return false;
                        }

                        user.setHeadImg(imageUrl);
                        // The stored user is updated before DE and zp change.
                        LoginUserHelper.initLoginBean(user);
                        //更新到全局变量中
                        DE.setGlobalVar("avatar",imageUrl);
                        zp.postValue(imageUrl);
                    } else {
                        // A failed call publishes null. So does an exception thrown by
                        // serverCallRest, caught below.
                        zp.postValue(null);
                    }
                    return false;
                }
            });
        }catch ( Exception e){
            zp.postValue(null);
        }
    }
}

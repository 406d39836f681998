/*
 * Turns the login user map into a row, with id, name and avatar in columns and the whole map as
 * JSON. It then derives a list of crumb paths and stores it back into that JSON under "fullpath".
 */
package creator.eamp.cc.contact.db.entity;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.db.entity.RecordUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录用户信息（/app/v1/saasusers/login/user 的 data），对应表 LOGIN_USER。
 * id、name、avatar 各成一列，整个 Map 存在 otherInfo 中，另把 crumbs[].fullpath 收成 "fullpath" 列表。
 */
public class LoginUser {

    /**
     * LoginUserHelper.getLoginUser looks rows up by this value.
     */
    private String userId;
    private String userName;
    private String headImg;
    private String otherInfo;

    public LoginUser() {
    }

    public LoginUser(Map<String, Object> map) {
        userId = StrUtils.o2s(map.get("id"));
        userName = StrUtils.o2s(map.get("name"));
        headImg = StrUtils.o2s(map.get("avatar"));
        // otherInfo has to be set before putValue below, because putValue parses it and writes the
        // result back.
        otherInfo = RecordUtils.toJson(map);
        // When crumbs is missing or not a list, no fullpath key is added. Example: crumbs
        // [{fullpath: "A/B"}, "x"] gives fullpath ["A/B"], since non-map elements are skipped.
        if (map.get("crumbs") instanceof List) {
            List<String> fullpath = new ArrayList<>();
            for (Object crumb : (List) map.get("crumbs")) {
                if (crumb instanceof Map) {
                    fullpath.add(StrUtils.o2s(((Map) crumb).get("fullpath")));
                }
            }
            putValue("fullpath", fullpath);
        }
    }

    /**
     * Takes stored column values as they are; fullpath is not derived again.
     */
    public LoginUser(String userId, String userName, String headImg, String otherInfo) {
        this.userId = userId;
        this.userName = userName;
        this.headImg = headImg;
        this.otherInfo = otherInfo;
    }

    /**
     * Parses the JSON on each call; nothing is cached.
     */
    public Object getValue(String key) {
        return RecordUtils.getOtherInfoContentMap(otherInfo).get(key);
    }

    public void putValue(String key, Object value) {
        // Rewrites the whole JSON string with one key changed; the database is not touched here.
        Map<String, Object> content = RecordUtils.getOtherInfoContentMap(otherInfo);
        content.put(key, value);
        otherInfo = RecordUtils.toJson(content);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}

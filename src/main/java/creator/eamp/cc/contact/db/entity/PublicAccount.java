/*
 * Turns an app map from the server into a row. Seven values are copied into columns and the
 * complete map is kept as JSON, which getValue and putValue read and rewrite. PublicAccountLogic
 * builds these entities from maps and queries them by id, groupName and appType.
 */
package creator.eamp.cc.contact.db.entity;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.db.entity.RecordUtils;

import java.util.Map;

/**
 * 应用（公众号），对应表 PUBLIC_ACCOUNT。
 * 服务端字段：id、appId、name、appType、url、icon、groupName；整个 Map 存在 otherInfo 中，
 * 由 getValue 读取（code、favorite、defaultEntry、desc、isShaking、unReadNoticeCount 等）。
 */
public class PublicAccount {

    /**
     * The key used by load and by the id-list check in PublicAccountLogic.
     */
    private String id;
    private String appId;
    /**
     * appName and appType are public, so callers can change them without the setters; appType is
     * the column matched by getPublicAccountsByApptype.
     */
    public String appName;
    public String appType;
    private String url;
    private String headImg;
    private String groupName;
    private String otherInfo;

    public PublicAccount() {
    }

    public PublicAccount(Map<String, Object> map) {
        // Column values come from the map keys id, appId, appName, appType, url, headImg and
        // groupName.
        id = StrUtils.o2s(map.get("id"));
        appId = StrUtils.o2s(map.get("appId"));
        appName = StrUtils.o2s(map.get("appName"));
        appType = StrUtils.o2s(map.get("appType"));
        url = StrUtils.o2s(map.get("url"));
        headImg = StrUtils.o2s(map.get("headImg"));
        groupName = StrUtils.o2s(map.get("groupName"));
        // The full map, including keys already copied into columns, is stored so getValue can
        // reach any server field.
        otherInfo = RecordUtils.toJson(map);
    }

    /**
     * Copies stored columns as given, without touching otherInfo.
     */
    public PublicAccount(String id, String appId, String appName, String appType, String url, String headImg,
                         String groupName, String otherInfo) {
        this.id = id;
        this.appId = appId;
        this.appName = appName;
        this.appType = appType;
        this.url = url;
        this.headImg = headImg;
        this.groupName = groupName;
        this.otherInfo = otherInfo;
    }

    public Object getValue(String key) {
        // Parses otherInfo on each call; nothing is cached.
        return RecordUtils.getOtherInfoContentMap(otherInfo).get(key);
    }

    public void putValue(String key, Object value) {
        // Parses the JSON, updates one key and re-serializes the whole map. The change stays in
        // memory until the entity is written through the DAO.
        Map<String, Object> content = RecordUtils.getOtherInfoContentMap(otherInfo);
        content.put(key, value);
        otherInfo = RecordUtils.toJson(content);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}

/*
 * Serves as the base for local-store entities whose extra fields are kept as JSON text, delegating
 * parsing and writing to RecordUtils.
 */
package core.eamp.cc.db.entity;

import java.util.Map;

/**
 * 本地库实体的基类：扩展信息以 JSON 文本（otherInfo）保存。
 */
public class DBRecord {

    public static String toJson(Map map) {
        return RecordUtils.toJson(map);
    }

    public Map<String, Object> getOtherInfoContentMap(String otherInfo) {
        return RecordUtils.getOtherInfoContentMap(otherInfo);
    }

    /**
     * 把 map 合并进 otherInfo（第二个参数，JSON 文本），返回合并后的 JSON 文本
     */
    public String putValues(Map<String, Object> map, String otherInfo) {
        // A blank otherInfo yields an empty map, so the first merge returns only map's entries.
        // Keys in map overwrite keys of the same name.
        Map<String, Object> content = getOtherInfoContentMap(otherInfo);
        if (map != null) {
            content.putAll(map);
        }
        return toJson(content);
    }
}

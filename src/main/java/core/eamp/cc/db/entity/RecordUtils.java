/*
 * Converts otherInfo JSON text to and from a map, using a new Gson on each call. As Gson reads
 * numbers into an Object map as Double, a stored 3 reads back as 3.0.
 */
package core.eamp.cc.db.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.eamp.cc.bases.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录的扩展信息（otherInfo）在库里存成 JSON 文本，这里负责两者互转。
 */
public class RecordUtils {

    /**
     * @return otherInfo 解析出的 Map；为空时返回空 Map
     */
    public static Map<String, Object> getOtherInfoContentMap(String otherInfo) {
        // Null, empty or whitespace-only text returns a fresh empty map without reaching Gson.
        if (StrUtils.isBlank(otherInfo)) {
            return new HashMap<>();
        }
        Map<String, Object> map = new Gson().fromJson(otherInfo, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // Gson answers null for the text "null", so an empty map is returned instead.
        return map == null ? new HashMap<String, Object>() : map;
    }

    public static String toJson(Map map) {
        return new Gson().toJson(map);
    }
}

/*
 * Converts :name: codes to Unicode emoji through the map from Constant.getUniEmojMap, and tests
 * whether text contains emoji.
 */
package creator.eamp.cc.im.utils.emoji;

import creator.eamp.cc.im.constant.Constant;

import java.util.Map;

/**
 * 表情编码（:name:）与 Unicode 表情之间的转换
 */
public class EmojiParser {

    /**
     * 把文字中的表情编码换成对应的 Unicode 表情，例如 ":smile:" 换成 😄
     */
    public static String demojizedText(String text) {
        // Text without any colon cannot hold a code, so it is returned as it is.
        if (text == null || text.indexOf(':') < 0) return text;
        String result = text;
        for (Map.Entry<String, Integer> entry : Constant.getUniEmojMap().entrySet()) {
            if (result.contains(entry.getKey())) {
                result = result.replace(entry.getKey(), new String(Character.toChars(entry.getValue())));
            }
        }
        return result;
    }

    /**
     * @return 文字中没有表情时为 true
     */
    public static boolean noEmoji(String text) {
        if (text == null) return true;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // Any character outside the Basic Multilingual Plane counts as emoji, as does any
            // single-unit code point found among the map's values.
            if (Character.charCount(cp) > 1 || Constant.getUniEmojMap().containsValue(cp)) return false;
            i += Character.charCount(cp);
        }
        return true;
    }
}

/*
 * Two ordered lookup tables for chat emoji: one from code to Unicode code point, one from code to
 * an image resource name built from that code point. The static block fills the first table and
 * then builds the second from it in the same iteration order, so the two share keys and order.
 */
package creator.eamp.cc.im.constant;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聊天表情：表情编码（:name:）对应的 Unicode 码点，及对应的图片资源名（emoji_码点）。
 * 两表顺序一致，表情面板按此顺序分页。
 */
public class Constant {

    /**
     * LinkedHashMap keeps insertion order, which the panel uses for paging; the 40 entries below
     * set that order.
     */
    private static final Map<String, Integer> UNI_EMOJ = new LinkedHashMap<>();
    private static final Map<String, String> EMOJI = new LinkedHashMap<>();

    static {
        UNI_EMOJ.put(":smile:", 0x1F604);
        UNI_EMOJ.put(":laughing:", 0x1F606);
        UNI_EMOJ.put(":blush:", 0x1F60A);
        UNI_EMOJ.put(":smiley:", 0x1F603);
        UNI_EMOJ.put(":relaxed:", 0x263A);
        UNI_EMOJ.put(":smirk:", 0x1F60F);
        UNI_EMOJ.put(":heart_eyes:", 0x1F60D);
        UNI_EMOJ.put(":kissing_heart:", 0x1F618);
        UNI_EMOJ.put(":flushed:", 0x1F633);
        UNI_EMOJ.put(":relieved:", 0x1F60C);
        UNI_EMOJ.put(":grin:", 0x1F601);
        UNI_EMOJ.put(":wink:", 0x1F609);
        UNI_EMOJ.put(":stuck_out_tongue_winking_eye:", 0x1F61C);
        UNI_EMOJ.put(":sleeping:", 0x1F634);
        UNI_EMOJ.put(":worried:", 0x1F61F);
        UNI_EMOJ.put(":sweat_smile:", 0x1F605);
        UNI_EMOJ.put(":cry:", 0x1F622);
        UNI_EMOJ.put(":joy:", 0x1F602);
        UNI_EMOJ.put(":sob:", 0x1F62D);
        UNI_EMOJ.put(":angry:", 0x1F620);
        UNI_EMOJ.put(":scream:", 0x1F631);
        UNI_EMOJ.put(":sunglasses:", 0x1F60E);
        UNI_EMOJ.put(":thumbsup:", 0x1F44D);
        UNI_EMOJ.put(":ok_hand:", 0x1F44C);
        UNI_EMOJ.put(":clap:", 0x1F44F);
        UNI_EMOJ.put(":pray:", 0x1F64F);
        UNI_EMOJ.put(":muscle:", 0x1F4AA);
        UNI_EMOJ.put(":heart:", 0x2764);
        UNI_EMOJ.put(":broken_heart:", 0x1F494);
        UNI_EMOJ.put(":rose:", 0x1F339);
        UNI_EMOJ.put(":tada:", 0x1F389);
        UNI_EMOJ.put(":gift:", 0x1F381);
        UNI_EMOJ.put(":sunny:", 0x2600);
        UNI_EMOJ.put(":coffee:", 0x2615);
        UNI_EMOJ.put(":beer:", 0x1F37A);
        UNI_EMOJ.put(":cake:", 0x1F370);
        UNI_EMOJ.put(":zzz:", 0x1F4A4);
        UNI_EMOJ.put(":fire:", 0x1F525);
        UNI_EMOJ.put(":100:", 0x1F4AF);
        UNI_EMOJ.put(":wave:", 0x1F44B);
        for (Map.Entry<String, Integer> entry : UNI_EMOJ.entrySet()) {
            // toHexString gives lowercase hex with no padding; example: ":smile:" with 0x1F604
            // becomes "emoji_1f604", and ":relaxed:" with 0x263A becomes "emoji_263a".
            EMOJI.put(entry.getKey(), "emoji_" + Integer.toHexString(entry.getValue()));
        }
    }

    public static Map<String, Integer> getUniEmojMap() {
        // Returns the map itself, not a copy, so any change a caller makes is seen by every other
        // caller.
        return UNI_EMOJ;
    }

    public static Map<String, String> getEmoji() {
        return EMOJI;
    }
}

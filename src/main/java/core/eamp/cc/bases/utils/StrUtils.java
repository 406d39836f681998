package core.eamp.cc.bases.utils;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * String helpers for values read out of maps.
 */
public class StrUtils {

    /**
     * @return the object as text, "" for null
     */
    public static String o2s(Object o) {
        return o == null ? "" : o.toString();
    }

    public static boolean isBlank(Object o) {
        return o == null || o.toString().trim().length() == 0;
    }

    /**
     * @return whether the whole text is one http(s) or www link
     */
    public static boolean isUrl(String text) {
        return text != null && text.trim().matches("(?i)(https?://|www\\.)\\S+");
    }

    /**
     * @param size a size in bytes
     * @return the size in B, KB, MB or GB with two decimals
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    /**
     * @return the part of the url before its query
     */
    public static String UrlPage(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    /**
     * @return the url's query parameters, decoded
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null || url.indexOf('?') < 0) {
            return params;
        }
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}

/*
 * Loads the native-lib library when the class is first initialized and returns fixed key and
 * remark strings; getSharedKey ignores its argument and returns an empty string.
 */
package core.eamp.cc.bases.utils;

public class VerificateUtil {
    static {
        System.loadLibrary("native-lib");
    }

    public static String getKeyChian() {
        return "KEY_CHAIN_PLACEHOLDER_0000000000";
    }

    public static String getSharedKey(String key) {
        return "";
    }

    public static String getRemak1() {
        return "REMARK1_PLACEHOLDER_000000000000";
    }

    public static String getRemak2() {
        return "PLACEHOLD2";
    }

    public static String getRemak3() {
        return "PLACEHO3";
    }
}

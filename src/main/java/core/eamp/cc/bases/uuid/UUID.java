package core.eamp.cc.bases.uuid;

/**
 * Random ids, 32 hex digits without dashes.
 */
public class UUID {
    public static String uuid() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}

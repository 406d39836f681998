package stubs.server;

import java.util.List;
import java.util.Map;

/**
 * Test support: what the server stand-in holds, for a test's check of what reached it.
 */
public final class ServerData {
    private ServerData() {
    }

    /** The seed list of that name (users, feedbacks, ...), as the server now holds it. */
    public static List<Map<String, Object>> list(CampusServer s, String name) {
        return s.list(name);
    }

    /** A plain answer of the seed's "fixed" section, e.g. "GET /app/v1/logins/version". */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> fixed(CampusServer s, String call) {
        return (Map<String, Object>) ((Map<String, Object>) s.db.get("fixed")).get(call);
    }
}

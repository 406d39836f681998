package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import core.eamp.cc.nets.config.NetLibConfig;

/**
 * Test support: the server stand-in on free ports of this machine (several builds may run here at
 * once), with the app's server settings pointed at it.
 */
public class TestServer {

    public static CampusServer start() throws IOException {
        for (int i = 0; ; i++) {
            int port;
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            try {
                CampusServer server = CampusServer.start(port);
                String base = "http://127.0.0.1:" + port + "/";
                NetLibConfig.SERVER_PATH_HTTP = base;
                NetLibConfig.SERVER_PATH_HTTPS = base;
                NetLibConfig.C2_AUTH_URL = base;
                NetLibConfig.GATEWAY_URI = base;
                return server;
            } catch (IOException e) {
                if (i == 20) {
                    throw e;
                }
            }
        }
    }

    /** What the stand-in holds under that name (users, registrations, ...). */
    public static List<Map<String, Object>> list(CampusServer server, String name) {
        return server.list(name);
    }

    /** A plain answer of the seed's "fixed" section, e.g. "GET /app/v1/logins/version"; changes show in later answers. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> fixed(CampusServer server, String call) {
        return (Map<String, Object>) ((Map<String, Object>) server.db.get("fixed")).get(call);
    }
}

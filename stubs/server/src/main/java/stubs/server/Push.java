/*
 * A stand-in for the app's backend, not part of the app: the MQTT push of the server stand-in
 * (CampusServer), a Moquette broker on 127.0.0.1 (the HTTP port + 1). The app subscribes to its
 * terminal id, so pushes for a user go to that user's terminal ids (and to the topic named by the
 * user id). A user's terminal ids come from: the subscription that follows the user's
 * GET /app/v1/logins/mqtturl (the app asks for the url, then connects and subscribes), and any
 * "terminalId" (or non-blank "clientId" of POST /im/v1/device) the user sends.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

final class Push {
    final int port;
    /** The user who last asked for the MQTT url: the next subscription is that user's terminal. */
    volatile String asker;
    private final Server broker = new Server();
    private final Map<String, Set<String>> terminals = new ConcurrentHashMap<>();

    Push(int port) throws IOException {
        this.port = port;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.mqtt.message_size", "1048576");
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "campus-server";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                String user = asker;
                if (user != null) {
                    asker = null;
                    bind(user, msg.getTopicFilter());
                }
            }
        }));
    }

    void stop() {
        broker.stopServer();
    }

    /** The terminal now belongs to the user (and to no one else). */
    void bind(String userId, String terminalId) {
        if (terminalId == null || terminalId.trim().isEmpty()) {
            return;
        }
        for (Set<String> t : terminals.values()) {
            t.remove(terminalId);
        }
        terminals.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(terminalId);
    }

    /** Drops one terminal of the user, or all of them when terminalId is null. */
    void unbind(String userId, String terminalId) {
        Set<String> t = terminals.get(userId);
        if (t != null && terminalId == null) {
            t.clear();
        } else if (t != null) {
            t.remove(terminalId);
        }
    }

    /** Publishes the payload (as JSON) to each user's terminals. */
    void send(Collection<String> userIds, Object payload) {
        byte[] bytes = CampusServer.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8);
        for (String userId : userIds) {
            Set<String> topics = new LinkedHashSet<>(terminals.getOrDefault(userId, Collections.emptySet()));
            topics.add(userId);
            for (String topic : topics) {
                broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                        .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(bytes)).build(), "campus-server");
            }
        }
    }
}

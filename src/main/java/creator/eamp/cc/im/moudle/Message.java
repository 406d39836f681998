/*
 * Models one chat message as a database record built from a server JSON map, from an
 * AdditionMessage, or from explicit field values. The message body lives only as JSON text in
 * otherInfo. getContent, getValue and putContentValue read it back as a map, and putContentValue
 * writes the changed map back through toJson. The owning session is looked up lazily and cached,
 * and the cache is swapped whenever sessionId no longer matches it.
 */
package creator.eamp.cc.im.moudle;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.db.entity.DBRecord;

import creator.eamp.cc.im.dbhelper.SessionDaoHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息。服务端消息为 {id, sessionId, senderId, type, state, content:{…}, createTime}；
 * content 以 JSON 文本存在 otherInfo 中。
 */
public class Message extends DBRecord {

    /**
     * Types the chat screen can render; isTypeUnKnow reports anything outside this list, null
     * included.
     */
    private static final List<String> KNOWN_TYPES = Arrays.asList("text", "picture", "audio", "video", "file",
            "position", "mpnews", "sign_in", "notice", "annunciate", "card", "freindRequest", "onimg_text");

    private String id;

    private String sessionId;

    private String senderId;

    private String receiverId;

    private String messageType;

    /**
     * 发送状态 msg_send_state_ing/fail/ok/rdy；收到的语音消息中为已读标记（"0" 未读，"01" 已读）
     */
    private String sendState;

    /**
     * Creation time in milliseconds; update_time is derived from it when the message comes from
     * server JSON.
     */
    private long timestamp;

    private Date update_time;

    /**
     * JSON text of the content map; null when server JSON had no map-valued "content".
     */
    private String otherInfo;

    /**
     * Cached session; read it through getSession, which refreshes it when sessionId changes.
     */
    private MessageSession session;

    public Message(Map<String, Object> json) {
        this.id = StrUtils.o2s(json.get("id"));
        this.sessionId = StrUtils.o2s(json.get("sessionId"));
        this.senderId = StrUtils.o2s(json.get("senderId"));
        this.messageType = StrUtils.o2s(json.get("type"));
        this.sendState = StrUtils.o2s(json.get("state"));
        // createTime is cast straight to Double, so any other numeric type throws
        // ClassCastException; a missing value stamps the current time.
        if (json.get("createTime") != null) {
            this.timestamp = DateUtil.DoubleToLong((Double) json.get("createTime"));
        } else {
            this.timestamp = System.currentTimeMillis();
        }
        this.update_time = new Date(this.timestamp);
        // Only a map is kept as content; any other value leaves otherInfo null. receiverId is
        // never set on this path.
        if (json.get("content") instanceof Map) {
            this.otherInfo = toJson((Map) json.get("content"));
        }
    }

    public Message(AdditionMessage am) {
        this(am.getId(), am.getSessionId(), am.getSenderId(), am.getReceiverId(), am.getMessageType(),
                am.getSendState(), am.getTimestamp(), am.getUpdate_time(), am.getOtherInfo());
        // The session is copied as-is, so getSession reuses it while its id still matches.
        this.session = am.getSession();
    }

    public Message(String id, String sessionId, String senderId, String receiverId, String messageType,
                   String sendState, long timestamp, Date update_time, String otherInfo) {
        this.id = id;
        this.sessionId = sessionId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.messageType = messageType;
        this.sendState = sendState;
        this.timestamp = timestamp;
        this.update_time = update_time;
        this.otherInfo = otherInfo;
    }

    public Message() {
    }

    /**
     * 消息所属会话：取本地会话表；本地没有时给一个只带 sessionId 的会话，不返回 null
     */
    public MessageSession getSession() {
        // The id is compared through StrUtils.o2s, so a null sessionId is compared in the form o2s
        // gives it.
        if (session == null || !StrUtils.o2s(sessionId).equals(session.getSessionId())) {
            MessageSession stored = SessionDaoHelper.querySessionById(sessionId);
            // The placeholder is cached like a stored session, so a session saved later is not
            // seen until sessionId changes or setSession is called.
            if (stored == null) {
                stored = new MessageSession();
                stored.setSessionId(sessionId);
                stored.setSessionType(MessageSession.SESSION_TYPE_UNKONOW);
            }
            session = stored;
        }
        return session;
    }

    public void setSession(MessageSession session) {
        this.session = session;
    }

    public Map<String, Object> getContent() {
        return getOtherInfoContentMap(otherInfo);
    }

    public Object getValue(String key) {
        return getContent().get(key);
    }

    /**
     * The value is written into a freshly read map and stored back as JSON; changing a map
     * returned by getContent has no effect until it is written back like this.
     */
    public void putContentValue(String key, String value) {
        Map<String, Object> content = getContent();
        content.put(key, value);
        otherInfo = toJson(content);
    }

    /**
     * A null senderId gives false rather than throwing, because equals is called on the current
     * user id.
     */
    public boolean isSendBySelf() {
        return DE.getUserId().equals(senderId);
    }

    public boolean isTypeUnKnow() {
        return !KNOWN_TYPES.contains(messageType);
    }

    /**
     * 发送该消息的设备（发送时写入 content 的 msg_device）
     */
    public String mgsDeviceId() {
        return StrUtils.o2s(getValue("msg_device"));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Date update_time) {
        this.update_time = update_time;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}

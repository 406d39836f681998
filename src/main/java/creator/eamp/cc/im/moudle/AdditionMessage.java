/*
 * Local copy of a message with the same fields as Message, used for messages that are sending,
 * failed or drafts. Its content is kept as a string in otherInfo, which the DBRecord helpers turn
 * into a map on read. putContentValue changes one content key and writes the whole content back.
 * The state checks compare sendState with fixed strings, and isNeedReUploadFile tells a resend
 * whether media must be uploaded first.
 */
package creator.eamp.cc.im.moudle;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.db.entity.DBRecord;

import java.util.Date;
import java.util.Map;

/**
 * 本地附加消息：发送中、发送失败的消息和草稿（msg_send_state_rdy），字段与 Message 相同。
 */
public class AdditionMessage extends DBRecord {

    private String id;

    private String sessionId;

    private String senderId;

    private String receiverId;

    private String messageType;

    /**
     * The checks below compare it with "msg_send_state_fail" and "msg_send_state_ing"; any other
     * value, null included, makes both false.
     */
    private String sendState;

    private long timestamp;

    private Date update_time;

    private String otherInfo;

    /**
     * Neither constructor fills it; only setSession does.
     */
    private MessageSession session;

    public AdditionMessage() {
    }

    /**
     * Copies every stored field from the Message, but not a session.
     */
    public AdditionMessage(Message msg) {
        this(msg.getId(), msg.getSessionId(), msg.getSenderId(), msg.getReceiverId(), msg.getMessageType(),
                msg.getSendState(), msg.getTimestamp(), msg.getUpdate_time(), msg.getOtherInfo());
    }

    public AdditionMessage(String id, String sessionId, String senderId, String receiverId, String messageType,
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

    /**
     * Built from otherInfo by the DBRecord helper each time it is called.
     */
    public Map<String, Object> getContent() {
        return getOtherInfoContentMap(otherInfo);
    }

    public Object getValue(String key) {
        return getContent().get(key);
    }

    /**
     * Reads the content, sets the key and serializes the whole map back into otherInfo, so the
     * change is kept with the record.
     */
    public void putContentValue(String key, String value) {
        Map<String, Object> content = getContent();
        content.put(key, value);
        otherInfo = toJson(content);
    }

    public boolean isSendFail() {
        return "msg_send_state_fail".equals(sendState);
    }

    public boolean isSendIng() {
        return "msg_send_state_ing".equals(sendState);
    }

    /**
     * 媒体消息的文件还没传到服务端（content 里没有 fileUrl），重发时要先上传
     */
    public boolean isNeedReUploadFile() {
        // Example: a "video" with no fileUrl in its content gives true; a "text" message gives
        // false whatever its content holds.
        return ("picture".equals(messageType) || "audio".equals(messageType) || "video".equals(messageType)
                || "file".equals(messageType)) && StrUtils.isBlank(getValue("fileUrl"));
    }

    public MessageSession getSession() {
        return session;
    }

    public void setSession(MessageSession session) {
        this.session = session;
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

/*
 * Static pass-throughs for chat message storage. Each method forwards its arguments unchanged to
 * the matching method of MessageDaoLogic (getLocalPathIfExistLogic in the case of
 * getLocalPathIfExist) and returns that method's result. All behaviour, including any SQLException
 * thrown, therefore comes from MessageDaoLogic.
 */
package creator.eamp.cc.im.dbhelper;

import creator.eamp.cc.im.dbhelper.dblogic.MessageDaoLogic;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.SystemMessage;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class MessageDaoHelper {


    public static void insertOrReplaceMessage(Message message) {
        MessageDaoLogic.insertOrReplaceMessage(message);
    }

    public static List<SystemMessage> querySystemMessage() {
        return MessageDaoLogic.querySystemMessage();
    }

    public static void insertOrReplaceSystemMsgMap(Map<String, Object> map) {
        MessageDaoLogic.insertOrReplaceSystemMsgMap(map);
    }

    public static Message queryMessageById(String messageId) {
        return MessageDaoLogic.queryMessageById(messageId);
    }

    /**
     * 存储消息
     */
    public static String insertOrReplaceMessage(List<Map<String, Object>> messages) {
        return MessageDaoLogic.insertOrReplaceMessage(messages);
    }

    /**
     * offset is passed through as given, while page size and ordering are decided inside
     * MessageDaoLogic.
     */
    public static List<Message> queryMessageBySessionId(String sessionId, int offset) {
        return MessageDaoLogic.queryMessageBySessionId(sessionId, offset);
    }

    public static void deleteMessageAll() throws SQLException {
        MessageDaoLogic.deleteMessageAll();
    }


    public static void deleteMessageById(String localId) {
        MessageDaoLogic.deleteMessageById(localId);
    }

    /**
     * 删除某时间前的消息数据，避免数据库数据太多读取慢
     *
     * @throws SQLException
     */
    public static void deleteMessageByTime(String time) throws SQLException {
        // The time string is passed on unparsed, so its format is whatever
        // MessageDaoLogic.deleteMessageByTime expects.
        MessageDaoLogic.deleteMessageByTime(time);
    }


    /**
     * 在消息数据表中获取已下载的数据，如果未下载返回空
     */
    public static String getLocalPathIfExist(Message msg) {
        return MessageDaoLogic.getLocalPathIfExistLogic(msg);
    }

}

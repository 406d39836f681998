/*
 * Static helpers over the greenDAO message and system-message tables. Each call fetches its DAO
 * from IMDBHelper's current session, so no DAO is cached here. Batch saves run in one transaction
 * and report the newest id, queries sort by update_time, and the local file lookup falls back to
 * the AdditionMessage with the same id.
 */
package creator.eamp.cc.im.dbhelper.dblogic;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.dbhelper.AdditionMessageDaoHelper;
import creator.eamp.cc.im.dbhelper.IMDBHelper;
import creator.eamp.cc.im.gen.MessageDao;
import creator.eamp.cc.im.gen.SystemMessageDao;
import creator.eamp.cc.im.moudle.AdditionMessage;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.SystemMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 消息表和系统消息表的读写，由 MessageDaoHelper 调用。
 */
public class MessageDaoLogic {

    private static MessageDao messageDao() {
        return IMDBHelper.getInstance().getDaoSession().getMessageDao();
    }

    private static SystemMessageDao systemMessageDao() {
        return IMDBHelper.getInstance().getDaoSession().getSystemMessageDao();
    }

    public static void insertOrReplaceMessage(Message message) {
        messageDao().insertOrReplace(message);
    }

    /**
     * 保存服务端返回的一批消息
     *
     * @return 其中最新一条的 id，没有消息时为 ""
     */
    public static String insertOrReplaceMessage(List<Map<String, Object>> messages) {
        List<Message> list = new ArrayList<>();
        Message latest = null;
        for (Map<String, Object> map : messages) {
            Message message = new Message(map);
            list.add(message);
            // A strictly greater check keeps the first of equal timestamps; example: timestamps 5,
            // 9, 9 pick the first 9.
            if (latest == null || message.getTimestamp() > latest.getTimestamp()) {
                latest = message;
            }
        }
        // Replaces rows that share a key; an empty input runs an empty transaction and the method
        // returns "".
        messageDao().insertOrReplaceInTx(list);
        return latest == null ? "" : latest.getId();
    }

    public static List<SystemMessage> querySystemMessage() {
        // Newest first by update_time.
        return systemMessageDao().queryBuilder().orderDesc(SystemMessageDao.Properties.Update_time).list();
    }

    public static void insertOrReplaceSystemMsgMap(Map<String, Object> map) {
        systemMessageDao().insertOrReplace(new SystemMessage(map));
    }

    public static Message queryMessageById(String messageId) {
        // load gives null when no row has this id.
        return messageDao().load(messageId);
    }

    /**
     * @return 会话中最新的 limit 条消息（新的在前）
     */
    public static List<Message> queryMessageBySessionId(String sessionId, int limit) {
        // Sorted by update_time, not timestamp; wrapping in a new ArrayList gives the caller its
        // own list.
        return new ArrayList<>(messageDao().queryBuilder()
                .where(MessageDao.Properties.SessionId.eq(sessionId))
                .orderDesc(MessageDao.Properties.Update_time)
                .limit(limit)
                .list());
    }

    public static void deleteMessageAll() {
        messageDao().deleteAll();
    }

    public static void deleteMessageById(String messageId) {
        messageDao().deleteByKey(messageId);
    }

    /**
     * 删除该时间（毫秒数）之前的消息
     */
    public static void deleteMessageByTime(String time) {
        // time must be a decimal millisecond string, or Long.parseLong throws
        // NumberFormatException; rows are deleted in SQL without detaching entities the session
        // already holds.
        messageDao().queryBuilder()
                .where(MessageDao.Properties.Update_time.lt(new Date(Long.parseLong(time))))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * 消息文件的本地路径（content 的 file，或同 id 附加消息中的 file）；文件不在本地时返回 ""
     */
    public static String getLocalPathIfExistLogic(Message msg) {
        String path = StrUtils.o2s(msg.getValue("file"));
        if (StrUtils.isBlank(path)) {
            // Consulted only when the message's own content has no file path.
            AdditionMessage am = AdditionMessageDaoHelper.queryMessageById(msg.getId());
            if (am != null) {
                path = StrUtils.o2s(am.getValue("file"));
            }
        }
        // A path whose file no longer exists yields "", the same as no path.
        if (!StrUtils.isBlank(path) && new File(path).exists()) {
            return path;
        }
        return "";
    }
}

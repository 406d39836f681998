/*
 * Static helpers that read and write AdditionMessage rows through the greenDAO session of the
 * IMDBHelper singleton, so each call acts on whichever user's database is current at call time.
 * Queries filter by id, by session id and by the SendState string. SessionDaoHelper reads the rows
 * whose state is "msg_send_state_rdy" for a session preview, and deleteMessageBySessId removes
 * those same rows. The update methods load a row through queryMessageById, change it in memory and
 * write it back, so they do nothing when the id is blank or no row matches.
 */
package creator.eamp.cc.im.dbhelper;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.gen.AdditionMessageDao;
import creator.eamp.cc.im.moudle.AdditionMessage;
import creator.eamp.cc.im.moudle.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdditionMessageDaoHelper {

    public static void insertOrReplaceMessage(AdditionMessage message) {
        IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao().insertOrReplace(message);
    }

    public static AdditionMessage queryMessageById(String messageId) {
        // Blank ids return null before any query, which also turns every update method below into
        // a no-op for a blank id.
        if (StrUtils.isBlank(messageId)) return null;
        List<AdditionMessage> messages = IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao()
                .queryBuilder().where(AdditionMessageDao.Properties.Id.eq(messageId)).list();
        // The id column is queried through a builder rather than loaded by key, so an empty result
        // gives null and only the first match is returned.
        if (messages != null && messages.size() > 0)
            return messages.get(0);
        return null;
    }

    /**
     * 查询会话中状态既不是 msg_send_state_ok 也不是 msg_send_state_rdy 的消息
     */
    public static List<Message> queryMessageBySessionIdNotOk(String sessionId) {
        // Rows come back oldest first by Update_time, and each is wrapped in a new Message so
        // callers get the same type as ordinary chat messages.
        List<AdditionMessage> as = IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao()
                .queryBuilder()
                .where(AdditionMessageDao.Properties.SessionId.eq(sessionId),
                        AdditionMessageDao.Properties.SendState.notEq("msg_send_state_ok"),
                        AdditionMessageDao.Properties.SendState.notEq("msg_send_state_rdy"))
                .orderAsc(AdditionMessageDao.Properties.Update_time)
                .build()
                .list();
        List<Message> result = new ArrayList<>();
        for (int i = 0; i < as.size(); i++) {
            result.add(new Message(as.get(i)));
        }
        return result;
    }

    /**
     * Descending Update_time order makes the first row the most recent "msg_send_state_rdy" entry
     * of the session; the result is null when there is none.
     */
    public static AdditionMessage queryMessageBySessionIdState(String sessionId) {
        List<AdditionMessage> as = IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao()
                .queryBuilder()
                .where(AdditionMessageDao.Properties.SessionId.eq(sessionId),
                        AdditionMessageDao.Properties.SendState.eq("msg_send_state_rdy"))
                .orderDesc(AdditionMessageDao.Properties.Update_time)
                .build()
                .list();
        if (as != null && as.size() > 0) {
            return as.get(0);
        }
        return null;
    }

    public static void updateMessageSendState(String messageId, String sendState) {
        AdditionMessageDao dao = IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao();
        AdditionMessage am = queryMessageById(messageId);
        if (am != null) {
            am.setSendState(sendState);
            dao.update(am);
        }
    }


    public static void updateMessageContent(String messageId, String type, String text) {
        AdditionMessageDao dao = IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao();
        AdditionMessage am = queryMessageById(messageId);
        if (am != null) {
            am.putContentValue(type, text);
            dao.update(am);
        }
    }

    public static void updateMessageIdSendState(String messageId, String id, String sendState) {
        AdditionMessageDao dao = IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao();
        AdditionMessage am = queryMessageById(messageId);
        if (am != null) {
            // The row is deleted under its old key first, because insertOrReplace with the new id
            // would otherwise add a second row and leave the old one behind.
            dao.deleteByKey(messageId);
            am.setId(id);
            am.setSendState(sendState);
            dao.insertOrReplace(am);
        }

    }


    public static void deleteMessageById(String localId) {
        IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao().deleteByKey(localId);
    }

    /**
     * Removes only the session's rows in state "msg_send_state_rdy", in one SQL delete, and leaves
     * entities that are already loaded attached to the session.
     */
    public static void deleteMessageBySessId(String sessionId) {
        IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao()
                .queryBuilder()
                .where(AdditionMessageDao.Properties.SessionId.eq(sessionId),
                        AdditionMessageDao.Properties.SendState.eq("msg_send_state_rdy"))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }


    /**
     * Empties the whole table of the current user's database.
     */
    public static void deleteMessageAll() throws SQLException {
        IMDBHelper.getInstance().getDaoSession().getAdditionMessageDao().deleteAll();
    }


}

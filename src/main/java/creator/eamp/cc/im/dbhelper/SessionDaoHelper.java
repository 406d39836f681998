/*
 * Maintains the MessageSession table behind the session list and builds each session's preview
 * text. setSessionContentByMessage combines a session's latest Message with its newest ready
 * AdditionMessage from AdditionMessageDaoHelper to set the preview, timestamp and update time. The
 * list form of updateMessageSession replaces the whole table and sums unread badges, while the map
 * form upserts a single row. The two refresh methods copy titles and pictures from public-account
 * or contact maps onto stored notification or p2p sessions whose opposite id matches.
 */
package creator.eamp.cc.im.dbhelper;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.gen.MessageSessionDao;
import creator.eamp.cc.im.moudle.AdditionMessage;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionDaoHelper {

    /**
     * Writes into ret in place. The session id of ret must already be set, because the addition
     * lookup uses it.
     */
    public static void setSessionContentByMessage(Message latestMessage, MessageSession ret) {

        AdditionMessage add = AdditionMessageDaoHelper.queryMessageBySessionIdState(ret.getSessionId());
        boolean hasAddition = add != null;
        // 附加消息比最新消息更新时显示附加消息内容
        boolean isAddLatest = hasAddition && latestMessage != null && latestMessage.getUpdate_time().compareTo(add.getUpdate_time()) < 0;

        if (latestMessage != null) {
            // This prefix is added for every listed type whenever an addition exists, even when
            // the message is newer and its own summary is the one shown.
            String msg = "${ard} ";
            String type = latestMessage.getMessageType();
            if ("text".equals(type)) {
                // Text messages show their own "text" content. The other listed types show a fixed
                // label, bracketed when sent by self and a full sentence otherwise, unless the
                // addition is newer.
                ret.setSubContent((hasAddition ? msg : "") + (
                        isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : StrUtils.o2s(latestMessage.getContent().get("text"))

                ));
            } else if ("picture".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[图片]" : "您收到一条图片消息"));
            } else if ("audio".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[语音]" : "您收到一条语音消息"));
            } else if ("onimg_text".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[单图文]" : "您收到一条单图文消息"));
            } else if ("video".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[视频]" : "您收到一条视频消息"));
            } else if ("mpnews".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[多图文]" : "您收到一条多图文消息"));
            } else if ("sign_in".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[签到]" : "您收到一条签到消息"));
            } else if ("notice".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[通知]" : "您收到一条通知消息"));
            } else if ("position".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[位置]" : "您收到一条位置消息"));
            } else if ("file".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[文件]" : "您收到一个文件"));
            } else if ("card".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[应用消息]" : "您收到一个应用消息"));
            }else if ("freindRequest".equals(type)) {
                ret.setSubContent((hasAddition ? msg : "") +
                        (isAddLatest ? StrUtils.o2s(add.getContent().get("text")) : latestMessage.isSendBySelf() ? "[好友验证]" : "您收到一条好友验证消息"));
            }else if (latestMessage.isTypeUnKnow()) {
                ret.setSubContent("当前版本不支持查看该消息");
            } else {
                ret.setSubContent("待开发的消息内容");
            }

            // Timestamp and update time always follow the latest message, even when the addition's
            // text is the one displayed.
            ret.setTimestamp(latestMessage.getTimestamp());
            ret.setUpdate_time(latestMessage.getUpdate_time());
        } else {
            //没有message，只看addition
            ret.setSubContent(hasAddition ? "${ard} " + StrUtils.o2s(add.getContent().get("text")) : "暂无消息");
            // With no message, the timestamp becomes the current time and update_time keeps its
            // previous value.
            ret.setTimestamp(System.currentTimeMillis());
        }

    }

    /**
     * 通过名称搜索Sessions
     *
     * @param name
     */
    public static List<MessageSession> querySessionsByName(String name) {
        QueryBuilder<MessageSession> qb = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao().queryBuilder();
        // The name is wrapped in % wildcards, so the LIKE query matches any title that contains
        // it.
        List<MessageSession> sessions = qb.where(MessageSessionDao.Properties.Title.like("%" + name + "%")).list();
        return sessions;
    }

    /*通过session的Id来查找deSession*/
    public static MessageSession querySessionById(String sessionId) {
        MessageSessionDao dao = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao();
        // Returns the first match only, or null when no stored session has this id.
        List<MessageSession> sessions = dao.queryBuilder().where(MessageSessionDao.Properties.SessionId.eq(sessionId)).list();
        if (sessions != null && sessions.size() > 0)
            return sessions.get(0);
        return null;
    }

    /*存储/更新 session列表*/
    public static void insertOrReplaceMessageSession(MessageSession session) {
        IMDBHelper.getInstance().getDaoSession().getMessageSessionDao().insertOrReplace(session);
    }

    public static List<MessageSession> getAllMessageSession() throws SQLException {
        MessageSessionDao dao = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao();
        // Newest first by Update_time, the order the list is shown in.
        return dao.queryBuilder().orderDesc(MessageSessionDao.Properties.Update_time).list();
    }

    public static void updateMessageSession(MessageSession dbSession) {
        MessageSessionDao dao = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao();
        dao.update(dbSession);
        try {
            // refresh reloads the entity from the database after the update. A failure here is
            // only printed, and the update itself still stands.
            dao.refresh(dbSession);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static int updateMessageSession(List<Map<String, Object>> sessionsData) {
        MessageSessionDao sdao = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao();
        List<MessageSession> l = new ArrayList<>();
        int unReadTotal = 0;
        // Each map becomes a MessageSession, and its badge counts toward the total unless
        // "isDelete" in the content's "mySessionSetting" is "true". For example, badges 3 and 5
        // with the second marked deleted return 3, yet both sessions are stored.
        for (int i = 0; i < sessionsData.size(); i++) {
            MessageSession ms = new MessageSession(sessionsData.get(i));
            Map<String, Object> mySessionSetting = (Map<String, Object>) ms.getContent().get("mySessionSetting");
            boolean isDelete = mySessionSetting != null ? "true".equals(StrUtils.o2s(mySessionSetting.get("isDelete"))) : false;
            if (!isDelete)
                unReadTotal += ms.getBadgeNumber();
            l.add(ms);
        }
        // Clearing first makes the incoming list the entire table, so sessions missing from it are
        // dropped.
        sdao.deleteAll();
        sdao.insertOrReplaceInTx(l);
        return unReadTotal;
    }

    public static void updateMessageSession(Map<String, Object> map) {
        MessageSessionDao sdao = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao();
        MessageSession ms = new MessageSession(map);
        // The whole row is replaced by the entity built from the map, and no stored fields are
        // merged in.
        sdao.insertOrReplaceInTx(ms);
    }

    public static void updateAppSessionRefresh(List<Map<String, Object>> sessionsData) {
        if (sessionsData == null || sessionsData.size() == 0) {
            return;
        }
        Map<String, PublicAccount> pas = new HashMap<>();
        // Accounts are keyed by id, so when ids repeat the later map wins.
        for (Map<String, Object> map : sessionsData) {
            PublicAccount pa = new PublicAccount(map);
            pas.put(pa.getId(), pa);
        }
        MessageSessionDao sdao = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao();
        List<MessageSession> messageSessions = sdao
                .queryBuilder()
                .where(MessageSessionDao.Properties.SessionType.eq("notification"))
                .orderDesc(MessageSessionDao.Properties.Update_time).list();
        if (messageSessions == null) return;
        List<MessageSession> updates = new ArrayList<>();
        // Only stored notification sessions whose oppositeId matches an account are updated and
        // marked initialised; all others are left as they are.
        for (MessageSession ms : messageSessions) {
            PublicAccount pa = pas.get(ms.getOppositeId());
            if (pa != null) {
                ms.setTitle(pa.getAppName());
                ms.setSessionPic(pa.getHeadImg());
                ms.setInitOK(true);
                updates.add(ms);
            }
        }
        sdao.insertOrReplaceInTx(updates);
    }

    public static void updateMessageSessionRefresh(List<Map<String, Object>> sessionsData) {
        if (sessionsData == null || sessionsData.size() == 0) {
            return;
        }
        Map<String, Contact> contacts = new HashMap<>();
        for (int i = 0; i < sessionsData.size(); i++) {
            Map<String, Object> m = sessionsData.get(i);
            // Contacts are keyed by emp_id, so when ids repeat the later map wins.
            Contact cbi = new Contact(m, "Q");
            contacts.put(cbi.getEmp_id(), cbi);
        }
        MessageSessionDao sdao = IMDBHelper.getInstance().getDaoSession().getMessageSessionDao();
        //本地下好的session
        List<MessageSession> messageSessions = sdao
                .queryBuilder()
                .where(MessageSessionDao.Properties.SessionType.eq("p2p"))
                .orderDesc(MessageSessionDao.Properties.Update_time).list();
        if (messageSessions == null) return;
        List<MessageSession> updates = new ArrayList<>();
        // Same matching as the notification refresh, applied to p2p sessions against contacts by
        // oppositeId.
        for (int i = 0; i < messageSessions.size(); i++) {
            MessageSession ms = messageSessions.get(i);
            Contact cbi = contacts.get(ms.getOppositeId());
            if (cbi != null) {
                ms.setTitle(cbi.getEmp_name());
                ms.setSessionPic(cbi.getEmp_head_img());
                ms.setInitOK(true);
                updates.add(ms);
            }
        }
        sdao.insertOrReplaceInTx(updates);
    }
}

/*
 * Handles each push payload that the LocalService base delivers. If the app is in the background
 * it first posts a status-bar notification, then decodes the payload. System pushes decide whether
 * the client must re-fetch sessions over the network, or, for read receipts, clear a local badge.
 * Chat pushes either store the message, when its session is the one open, or update that session's
 * badge and preview while MainActivity is current. Processing ends with a BROADCAST_NEW_MSG_COME
 * broadcast carrying the raw payload and the refresh flag, and every early return skips that
 * broadcast.
 */
package com.cc.chenzhou.zy.service;

import android.content.Intent;
import android.util.Log;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.constant.Constant;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.push.LocalService;
import core.eamp.cc.push.NotificationUtils;

import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmapLocalService extends LocalService {

    private static final String TAG = "EmapLocalService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "---^_^--and-onCreate----");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "---^_^--and-onStartCommand----");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs once per pushed payload; msgData is the raw string that is later decoded and also
     * forwarded unchanged in the broadcast.
     */
    @Override
    protected void heritNewMessageCome(String msgData) {
        Log.i(TAG, "---^_^---and--heritNewMessageCome----" + msgData);
        Log.i(TAG, "---^_^---and--heritNewMessageCome----");
        Log.i(TAG, "---^_^---and--heritNewMessageCome----");
        Log.i(TAG, "---^_^---and--heritNewMessageCome----");

        // The notification comes before any parsing and sendNotice2StateBar decodes the payload on
        // its own, so a background message can still notify even when the processing below returns
        // early.
        if (!BaseApplication.getInstance().isForeground()) {
            sendNotice2StateBar(msgData);
        }

        if (BaseApplication.getInstance().getLifeCycle() != null) {
            Log.i(TAG, "name==" + BaseApplication.getInstance().getLifeCycle().getCurActivty());
        } else {
            Log.i(TAG, "name==拿不到");
        }

        //是否需要进行网络请求刷新数据 多用于群组
        boolean isNeedRefresh = false;

        // A payload that does not decode yields null and is dropped without a broadcast.
        Map<String, Object> msgMap = ServerEngine.decodeCmd(msgData, false);
        if (msgMap == null) {
            return;
        }

        if ("sys".equals(msgMap.get("pushType"))) {
            Map<String, Object> pushContent = (Map<String, Object>) msgMap.get("pushContent");
            if (pushContent == null) {
                return;
            }
            // Member removal or addition needs a refresh only when the current user is listed;
            // e.g. userIds ["a","b"] with DE.getUserId() "b" sets the flag, while ["a"] leaves it
            // false and the broadcast still goes out.
            if ("keckMember".equals(StrUtils.o2s(pushContent.get("operation")))) {
                List<String> userIds = (List<String>) pushContent.get("userIds");
                for (String userId : userIds) {
                    if (DE.getUserId().equals(userId)) {
                        isNeedRefresh = true;
                        break;
                    }
                }
            } else if ("addMember".equals(StrUtils.o2s(pushContent.get("operation")))) {
                List<String> userIds = (List<String>) pushContent.get("userIds");
                for (String userId : userIds) {
                    if (DE.getUserId().equals(userId)) {
                        isNeedRefresh = true;
                        break;
                    }
                }
            } else if ("createSession".equals(StrUtils.o2s(pushContent.get("operation")))) {
                isNeedRefresh = true;
            } else if ("updateSession".equals(StrUtils.o2s(pushContent.get("operation")))) {
                isNeedRefresh = true;
            } else if ("msgRead".equals(StrUtils.o2s(pushContent.get("operation")))) {
                // Read receipts are applied only when the lifecycle tracker exists and
                // MainActivity is current; otherwise the method returns with no broadcast. A known
                // session gets its badge zeroed locally and an unknown one asks for a network
                // refresh.
                if (BaseApplication.getInstance().getLifeCycle() == null) {
                    return;
                }

                if ("com.cc.chenzhou.zy.ui.activity.main.MainActivity".equals(BaseApplication.getInstance().getLifeCycle().getCurActivty())) {
                    String sessionId = StrUtils.o2s(pushContent.get("sessionId"));
                    MessageSession session = SessionDaoHelper.querySessionById(sessionId);
                    if (session != null) {
                        session.badgeNumber = 0;
                        SessionDaoHelper.updateMessageSession(session);
                    } else {
                        isNeedRefresh = true;
                    }
                } else {
                    return;
                }
            } else {
                // Any other system operation falls back to a network refresh.
                isNeedRefresh = true;
            }
        } else {
            if (msgMap.get("pushContent") == null) {
                return;
            }

            Map<String, Object> pushContent = (Map<String, Object>) msgMap.get("pushContent");
            Message message = new Message(pushContent);

            // The session id chooses the branch below: the open session gets the message stored,
            // and any other session has its summary row updated instead.
            String sessionId = message.getSessionId();

            // 当前正在Session会话种
            if (BaseApplication.getInstance().getCurrentSession().equals(sessionId)) {
                //不是自己发的消息，或是本机发的消息
                if (!message.isSendBySelf() || message.mgsDeviceId().equals(BaseApplication.getInstance().getUUID())) {
                    // No badge or preview update happens in this branch, so the session row is
                    // left as it is.
                    MessageDaoHelper.insertOrReplaceMessage(message);
                }
            } else {
                if (BaseApplication.getInstance().getLifeCycle() == null) {
                    return;
                }

                // Only with MainActivity in front (the last resumed screen), as for read receipts.
                if (!"com.cc.chenzhou.zy.ui.activity.main.MainActivity".equals(BaseApplication.getInstance().getLifeCycle().getCurActivty())) {
                    return;
                }

                // The badge grows only for messages from others, but the preview is rewritten from
                // every message; a session missing locally means the list is stale, so a refresh
                // is requested.
                MessageSession session = SessionDaoHelper.querySessionById(sessionId);
                if (session != null) {
                    if (!message.isSendBySelf()) {
                        session.badgeNumber++;
                    }
                    SessionDaoHelper.setSessionContentByMessage(message, session);
                    SessionDaoHelper.updateMessageSession(session);
                } else {
                    isNeedRefresh = true;
                }
            }
        }

        // Receivers get the raw payload to re-parse plus the flag telling them whether to re-fetch
        // sessions from the server.
        Intent mIntent = new Intent(Constant.BROADCAST_NEW_MSG_COME);
        mIntent.putExtra("data", msgData);
        mIntent.putExtra("isNeedRefresh", isNeedRefresh);
        sendBroadcast(mIntent);
    }


    /**
     * 发送状态栏通知
     *
     * @param msgData 消息内容
     */
    private void sendNotice2StateBar(String msgData) {
        // The title stays "消息" when the sender is neither a known contact nor a public account.
        String title = "消息";
        String text = "";
        String sessionId = "";
        Map<String, Object> msgMap = ServerEngine.decodeCmd(msgData, false);
        if (msgMap == null) {
            return;
        }
        // System pushes and payloads without content never produce a notification.
        if ("sys".equals(msgMap.get("pushType"))) {
            return;
        }
        if (msgMap.get("pushContent") == null) {
            return;
        }
        Map<String, Object> pushContent = (Map<String, Object>) msgMap.get("pushContent");
        if (pushContent.get("content") == null) {
            return;
        }
        // Only map-shaped content notifies; content of any other type ends the method silently.
        if (pushContent.get("content") instanceof Map<?, ?>) {
            Map<String, Object> map = (Map<String, Object>) pushContent.get("content");
            Map<String, Object> params = new HashMap<>();

            String from = StrUtils.o2s(pushContent.get("senderId"));

            // Title lookup tries the contact's name first, then the public account's app name.
            final Contact contact = ContactDaoHelper.queryContactById(from);
            if (contact != null) {
                title = contact.getName();
            } else {
                PublicAccount publicAccount = PublicAccountHelper.getPublicById(from);
                if (publicAccount != null) {
                    title = publicAccount.getAppName();
                }
            }
            sessionId = StrUtils.o2s(pushContent.get("sessionId"));
            String type = StrUtils.o2s(pushContent.get("type"));

            // Only "text" shows the real message body; every other known type gets a fixed summary
            // line, and unknown types get an unsupported-message notice.
            if ("text".equals(type)) {
                text = StrUtils.o2s(map.get("text"));
            } else if ("picture".equals(type)) {
                text = "您收到一条图片消息";
            } else if ("audio".equals(type)) {
                text = "您收到一条语音消息";
            } else if ("onimg_text".equals(type)) {
                text = "您收到一条单图文消息";
            } else if ("video".equals(type)) {
                text = "您收到一条视频消息";
            } else if ("mpnews".equals(type)) {
                text = "您收到一条多图文消息";
            } else if ("sign_in".equals(type)) {
                text = "您收到一条签到消息";
            } else if ("notice".equals(type)) {
                text = "您收到一条通知消息";
            } else if ("position".equals(type)) {
                text = "您收到一条位置消息";
            } else if ("file".equals(type)) {
                text = "您收到一个文件";
            } else if ("card".equals(type)) {
                text = "您收到一个应用消息";
            } else {
                text = "当前版本不支持查看该消息";
            }

            // NotificationUtils reads the title, sessionId and content keys from this map.
            params.put("title", title);
            params.put("sessionId", sessionId);
            params.put("content", text);

            NotificationUtils.sendCommonNotification(this, params);
        }
    }
}

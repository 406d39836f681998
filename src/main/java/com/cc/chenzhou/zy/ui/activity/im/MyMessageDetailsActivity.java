/*
 * Extends the shared chat detail screen with QR-code handling for image messages, link opening for
 * card messages, its own long-press menu and a two-step member lookup. A long press on an image
 * downloads it on a worker thread and tries to decode a QR code. The outcome decides whether the
 * menu offers the scan entry. Choosing that entry repeats the download and decode, then opens any
 * http result in the web activity. Menu actions are matched by label text, so labels built in one
 * method must equal those tested in another. Member loading first fetches the session's user ids,
 * then fetches their details into the inherited member map.
 */
package com.cc.chenzhou.zy.ui.activity.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cc.chenzhou.zy.ui.activity.contact.MyUserChooseActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.contact.ui.saas.activity.SaasChoseMyGroupActivity;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.controller.MessageDetailsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MyMessageDetailsActivity extends MessageDetailsActivity {


    @Override
    protected void dealOnLongClickPicMessage(final String fileUrl, final Message message) {
        // Glide's future.get() blocks, so the download and decode run on a new plain thread, and
        // every UI change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // downloadOnly(500, 500) caches the source file and yields it as a File, which
                // CodeUtils then reads by its absolute path.
                FutureTarget<File> future = Glide.with(MyMessageDetailsActivity.this)
                        .load(fileUrl)
                        .downloadOnly(500, 500);
                try {
                    File cacheFile = future.get();// 必须要在启动的线程中进行
                    // The decoded text is not kept here. It only chooses which menu to show, and
                    // picking the scan entry later decodes the image again.
                    CodeUtils.analyzeBitmap(cacheFile.getAbsolutePath(), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Four entries. The last one, at index 3, is the scan entry
                                    // that showLongClickDialog routes to dealAfterScanImageResult.
                                    showLongClickDialog(new String[]{"转发", "转发到群聊", "保存图片到手机相册", "识别图片中二维码"}, message);
                                }
                            });
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When no readable code is found, the menu drops the scan
                                    // entry and keeps the first three.
                                    showLongClickDialog(new String[]{"转发", "转发到群聊", "保存图片到手机相册"}, message);
                                }
                            });

                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // A failed or interrupted download still shows the three-item menu, the same
                    // as a failed decode, so the long press always produces a menu.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLongClickDialog(new String[]{"转发", "转发到群聊", "保存图片到手机相册"}, message);
                        }
                    });
                }

            }
        }).start();


    }


    @Override
    protected void dealAfterScanImageResult(final String filePath) {
        // The progress indicator is closed in both callbacks. It is also closed if the download
        // throws.
        showProgress("二维码解析中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FutureTarget<File> future = Glide.with(MyMessageDetailsActivity.this)
                        .load(filePath)
                        .downloadOnly(500, 500);
                try {
                    File cacheFile = future.get();// 必须要在启动的线程中进行
                    CodeUtils.analyzeBitmap(cacheFile.getAbsolutePath(), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgress();
                                    // Both StrUtils calls receive the raw decoded text, and their
                                    // return values are ignored.
                                    StrUtils.UrlPage(result);
                                    StrUtils.URLRequest(result);

                                    // Only text starting with "http" opens a page. For any other
                                    // decoded text, such as plain digits, the progress simply
                                    // closes and nothing else is shown.
                                    if (result.startsWith("http")) {
                                        Intent intent = new Intent();
                                        intent.setClass(MyMessageDetailsActivity.this, EampWebActivity.class);
                                        intent.putExtra("url", StrUtils.o2s(result));
                                        startActivity(intent);
                                    }

                                }
                            });
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgress();
                                    ToastManager.getInstance(MyMessageDetailsActivity.this).showToast("解析二维码失败");
                                }
                            });

                        }
                    });
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            ToastManager.getInstance(MyMessageDetailsActivity.this).showToast("解析二维码失败");
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    protected void onChatItemClick(Message message) {
        // Card messages carry their link in the first map of the "attachments" list. Every other
        // message type keeps the base class behaviour.
        if ("card".equals(message.getMessageType())){
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) message.getValue("attachments");
            String url = StrUtils.o2s(attachments.get(0).get("title_link_mobile"));
            String url2 = StrUtils.o2s(attachments.get(0).get("title_link"));
            // The mobile link wins. When it is null or empty, title_link is used instead, so an
            // empty mobile link plus an "http…" title_link opens title_link.
            if (TextUtils.isEmpty(url))
                url = url2;
            // A missing or non-http link does nothing, so the tap is ignored.
            if (url != null && url.startsWith("http")) {
                Intent intent = new Intent();
                intent.setClass(MyMessageDetailsActivity.this, EampWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }else {
            super.onChatItemClick(message);
        }
    }

    @Override
    protected void showLongClickDialog(final String[] items, final Message message) {

        // Items are matched by label text rather than by index, so one handler serves both the
        // three-item and four-item arrays.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("保存图片到手机相册".equals(items[which])) {
                    checkWriteSDcardPermission(StrUtils.o2s(message.getValue("fileUrl")));
                } else if ("识别图片中二维码".equals(items[which])) {
                    dealAfterScanImageResult(StrUtils.o2s(message.getValue("fileUrl")));

                } else if ("复制".equals(items[which])) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", StrUtils.o2s(message.getContent().get("text"))));
                    ToastManager.getInstance(MyMessageDetailsActivity.this).showToast("复制文字成功");

                } else if ("转发".equals(items[which])) {
                    // The message is kept in the inherited forwardMessage field because the picker
                    // returns its choice later. Request code 20001 marks a person pick and 20011
                    // marks a group pick.
                    forwardMessage = message;
                    Intent intent = new Intent(MyMessageDetailsActivity.this, MyUserChooseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", lastSelect);
                    bundle.putString("chooseType", "forward");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20001);
                } else if ("转发到群聊".equals(items[which])) {
                    forwardMessage = message;
                    Intent intent = new Intent(MyMessageDetailsActivity.this, SaasChoseMyGroupActivity.class);
                    intent.putExtra("IS_CHOOSE_GROUP", true);
                    startActivityForResult(intent, 20011);
                }
                // Every choice closes the dialog, including one that matches no branch, through
                // the field assigned below.
                alertDialog.dismiss();
            }
        });
        // The field is assigned before show(), so it already holds this dialog by the time a click
        // calls dismiss().
        alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    protected void queryGroupMembers() {
        // Without a session there is nothing to query. The URL itself is still built from
        // sessionId, not from messageSession.
        if (messageSession == null) {
            return;
        }
        String url = String.format("/im/v1/sessions/%s/users", sessionId);
        // The same id extraction runs in the callback and on the returned map. Whichever route
        // delivers data calls queryMembersDetail, and an empty user list ends the chain there.
        Map<String, Object> result = ServerEngine.serverCallRest("GET", url, null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String mark, Map<String, Object> rData, boolean success, int code, String message, Map<String, Object> oData) {
                if (success) {
                    if (rData != null) {
                        if (rData.get("data") != null) {
                            List<Map<String, Object>> users = (List<Map<String, Object>>) rData.get("data");
                            if (users != null && users.size() > 0) {
                                List<String> userIds = new ArrayList<>();
                                for (Map<String, Object> user : users) {
                                    userIds.add(StrUtils.o2s(user.get("userId")));
                                }
                                if (userIds.size() > 0) {
                                    queryMembersDetail(userIds);
                                }
                            }
                        }
                    }
                }
                return false;
            }
        }, true);
        // A non-null return map is processed here as well, so if both routes deliver data,
        // queryMembersDetail can run twice.
        if (result != null) {
            List<Map<String, Object>> users = (List<Map<String, Object>>) result.get("data");
            if (users != null && users.size() > 0) {
                List<String> userIds = new ArrayList<>();
                for (Map<String, Object> user : users) {
                    userIds.add(StrUtils.o2s(user.get("userId")));
                }
                if (userIds.size() > 0) {
                    queryMembersDetail(userIds);
                }
            }
        }
    }

    @Override
    protected void queryMembersDetail(List<String> userIds) {
        String url = "/app/v1/saasusers";
        Map<String, Object> params = new HashMap<>();
        // The whole id list goes under a single "userId" key, and ServerEngine decides how it is
        // encoded into the request.
        params.put("userId", userIds);
        Map<String, Object> result = ServerEngine.serverCallRest("GET", url, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String mark, Map<String, Object> rData, boolean success, int code, String message, Map<String, Object> oData) {
                if (success && rData != null) {
                    // Clearing first makes the map reflect only the latest response. Entries with
                    // the same emp id replace each other, so the last one is kept.
                    memberList.clear();
                    List<Map<String, Object>> users = (List<Map<String, Object>>) rData.get("data");
                    if (users != null && users.size() > 0) {
                        for (Map<String, Object> user : users) {
                            Contact mberInfo = new Contact(user);
                            memberList.put(mberInfo.getEmp_id(), mberInfo);
                        }
                    }
                    // Message 1012 tells mHandler the details loaded and 1013 that they failed. On
                    // this path the UI refresh is left to the handler.
                    mHandler.sendEmptyMessage(1012);
                } else {
                    mHandler.sendEmptyMessage(1013);
                }
                return false;
            }
        }, true);
        if (result != null) {
            memberList.clear();
            List<Map<String, Object>> users = (List<Map<String, Object>>) result.get("data");
            if (users != null && users.size() > 0) {
                for (Map<String, Object> user : users) {
                    Contact mberInfo = new Contact(user);
                    memberList.put(mberInfo.getEmp_id(), mberInfo);
                }
            }
            // The returned-map path refreshes the adapter directly instead of messaging the
            // handler, and it sends no failure signal when the map is null.
            adapter.setMembers(memberList);
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Lets the user remove members from the group session named by the sessionId extra. onCreate wires
 * up the list and the delete button, then queryMembers loads the member ids, drops the signed-in
 * user and resolves the rest to contacts shown by the adapter. deleteSelected sends one DELETE
 * request per checked contact and counts the replies on the main thread through pending and
 * failed. Only when the last reply lands does it close the progress display and either finish with
 * RESULT_OK or report the failure and reload the list.
 */
package creator.eamp.cc.im.ui.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.ui.adapter.DeleteMembersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除群成员（sessionId）：列出除自己外的成员，勾选后逐个 DELETE /im/v1/sessions/{sid}/users/{userId}，完成后返回 RESULT_OK
 */
public class DeleteGroupMembersActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter through setBind. It is changed only inside tasks posted
     * to the main thread, and the adapter is notified after each change.
     */
    private final List<Contact> members = new ArrayList<>();
    private final DeleteMembersAdapter adapter = new DeleteMembersAdapter();
    /**
     * Used so that list updates and the delete counters are touched only on the main thread,
     * whatever thread the server callbacks run on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String sessionId;
    /**
     * Replies still awaited from the current delete batch. It is set to the batch size before any
     * request goes out, and the batch ends when it reaches zero.
     */
    private int pending;
    /**
     * Number of failed deletes in the current batch, reset together with pending.
     */
    private int failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_group_members);
        sessionId = getIntent().getStringExtra("sessionId");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("删除成员");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.delete_members_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setBind(this, members);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.delete_members_btn).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                deleteSelected();
            }
        });
        queryMembers();
    }

    private void queryMembers() {
        ServerEngine.serverCallRest("GET", String.format("/im/v1/sessions/%s/users", sessionId), null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                // A failed call, or a reply without a data list, leaves the shown members
                // unchanged.
                if (!isSuccess || response == null || !(response.get("data") instanceof List)) return false;
                List<String> ids = new ArrayList<>();
                for (Map<String, Object> member : (List<Map<String, Object>>) response.get("data")) {
                    String id = StrUtils.o2s(member.get("userId"));
                    // The signed-in user is left out, so they cannot pick themselves for removal.
                    if (!id.equals(DE.getUserId())) ids.add(id);
                }
                // With no other members the contact lookup is skipped, and the list keeps whatever
                // it showed before.
                if (ids.isEmpty()) return false;
                Map<String, Object> query = new HashMap<>();
                query.put("ids", ids);
                // A second request resolves all the collected user ids into contact records in one
                // query.
                ServerEngine.serverCallRest("GET", "/cp/v2/contacts", query, null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                        if (!isSuccess || response == null || !(response.get("data") instanceof List)) return false;
                        final List<Contact> contacts = new ArrayList<>();
                        for (Map<String, Object> map : (List<Map<String, Object>>) response.get("data")) {
                            contacts.add(new Contact(map));
                        }
                        // The whole list is replaced at once, so a reload after a partial failure
                        // drops the members already removed.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                members.clear();
                                members.addAll(contacts);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        return false;
                    }
                });
                return false;
            }
        });
    }

    /**
     * Collects the checked contacts. An empty selection only shows a toast and sends nothing.
     */
    private void deleteSelected() {
        List<Contact> selected = new ArrayList<>();
        for (Contact contact : members) {
            if (contact.isSelected) selected.add(contact);
        }
        if (selected.isEmpty()) {
            ToastManager.getInstance(this).showToast("请选择要删除的成员");
            return;
        }
        showProgress();
        // The counters are set before the first request goes out, so every reply counts down from
        // the full batch size.
        pending = selected.size();
        failed = 0;
        // Kept so that a partial failure can be told apart from every request failing.
        final int total = selected.size();
        for (Contact contact : selected) {
            // Each request targets the contact's emp id within this session.
            ServerEngine.serverCallRest("DELETE", String.format("/im/v1/sessions/%s/users/%s", sessionId, contact.getEmp_id()),
                    null, null, new ServerCallback() {
                        @Override
                        public boolean serverCallback(String tag, Map<String, Object> response, boolean isSuccess, int httpCode, String err, Map<String, Object> parsedObj) {
                            // Only the success flag is carried into the main-thread task.
                            final boolean ok = isSuccess;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ok) failed++;
                                    // Example with three selected: replies ok, fail, ok leave
                                    // failed at 1, and pending reaches 0 on the third reply.
                                    // Progress then closes, RESULT_OK is set because 1 < 3, a
                                    // failure toast shows and the members are reloaded.
                                    if (--pending == 0) {
                                        closeProgress();
                                        if (failed == 0) {
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            // RESULT_OK is set when at least one delete went
                                            // through, so the caller learns the group changed
                                            // while this screen stays open. If every delete
                                            // failed, no result is set here.
                                            if (failed < total) setResult(RESULT_OK);
                                            ToastManager.getInstance(DeleteGroupMembersActivity.this).showToast("删除成员失败");
                                            queryMembers();
                                        }
                                    }
                                }
                            });
                            return false;
                        }
                    });
        }
    }
}

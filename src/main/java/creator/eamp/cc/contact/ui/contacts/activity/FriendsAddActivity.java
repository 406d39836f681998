/*
 * Searches people by name and opens the detail screen of a tapped result. Pressing the keyboard's
 * search action with non-blank text hides the keyboard, shows progress and sends a GET to
 * /cp/v2/persons. The server callback only stores the returned "data" list in searchData and posts
 * a message code. mHandler then closes the progress and hands searchData to the adapter on the
 * handler's thread, so the callback itself never touches views.
 */
package creator.eamp.cc.contact.ui.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.adapter.BaseViewHolder;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.config.ContactConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsAddActivity extends BaseActivity {

    private ImageView btnClearSea;
    private EditText searchEditText;
    private BaseRecyclerAdapter recyclerAdapter;  // 结果展示列表适配器
    private RecyclerView recyclerView;  // 显示列表

    private List<Map<String, Object>> searchData = new ArrayList<>();
    /**
     * Message codes between the server callback and mHandler. On the error code mHandler only
     * closes the progress, so the previous results stay on screen.
     */
    private final int SEARCH_CONTACT_OK = 1010;
    private final int SEARCH_CONTACT_ERR = 1011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_add);
        setImageToolbar(R.id.friend_add_appbar, R.drawable.appbar_head_bac, false);
        Toolbar toolbar = findViewById(R.id.friend_add_toolbar);
        toolbar.setTitle("添加好友");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClearSea = findViewById(R.id.btn_clear_search);
        searchEditText = findViewById(R.id.edt_search);
        recyclerView = findViewById(R.id.contact_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter = new BaseRecyclerAdapter<Map<String, Object>>(this, searchData, R.layout.item_main_contacts_comm) {
            @Override
            public void convert(BaseViewHolder holder, Map<String, Object> data) {
                holder.setText(R.id.contacts_name, StrUtils.o2s(data.get("name")));
                GlideUtil.getInstance().loadCircleImage(FriendsAddActivity.this,
                        R.drawable.default_contact_man, StrUtils.o2s(data.get("avatar")),
                        (ImageView) holder.getView(R.id.contacts_icon_head));
            }
        };
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                // The row is read from the adapter's own list, which mHandler last replaced with
                // searchData. Its "id" field becomes the "userId" extra for the detail screen.
                Map<String, Object> user = (Map<String, Object>) recyclerAdapter.getDatas().get(position);
                // 跳转到联系人详情界面
                Intent it = new Intent();
                it.setClassName(FriendsAddActivity.this, ContactConfig.ContactDetialActivity);
                it.putExtra("userId", StrUtils.o2s(user.get("id")));
                startActivity(it);
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    // Blank or whitespace-only input only shows a toast and sends no request; the
                    // action is still reported as handled.
                    if(StrUtils.isBlank(searchEditText.getText().toString().trim())) {
                        ToastManager.getInstance(FriendsAddActivity.this).showToast("请输入联系人姓名");
                    }
                    else{
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                FriendsAddActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                        //收起键盘
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        searchByName(searchEditText.getText().toString().trim());
                    }
                    return true;
                }
                // Other editor actions return false, so the system's default handling still runs.
                return false;
            }
        });

        btnClearSea.setOnClickListener(onClickAvoidForceListener);
    }

    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View view) {
            if(view.getId() == R.id.btn_clear_search){
                // Clears only the text; the result list keeps what the last search returned.
                searchEditText.setText("");
            }
        }
    };

    /**
     * No Looper is given, so the handler binds to the thread that builds the activity, and its
     * messages run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for both message codes, so the progress from searchByName closes whether the
            // search succeeded or failed.
            closeProgress();
            if(msg.what == SEARCH_CONTACT_OK) {
                // searchData was replaced by the callback, so the adapter must be given the new
                // list rather than relying on the one passed to its constructor.
                recyclerAdapter.setList(searchData);
                recyclerAdapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    private void searchByName(String content){
        showProgress();
        Map param = new HashMap<>();
        param.put("q", content);
        // The server is asked for at most 100 matches per search.
        param.put("rows", "100");

        ServerEngine.serverCallRest("GET", "/cp/v2/persons",
                param, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String serviceAction, Map<String, Object> resultMap,
                                          boolean success, int error, String errorMsg,
                                          Map<String, Object> resultInfo) {
                if(success && resultMap != null){
                    // This replaces the list reference without touching the views; the posted
                    // message carries the update to the UI.
                    searchData = (List<Map<String, Object>>)resultMap.get("data");
                    mHandler.sendEmptyMessage(SEARCH_CONTACT_OK);
                }
                else{
                    mHandler.sendEmptyMessage(SEARCH_CONTACT_ERR);
                }
                return false;
            }
        });
    }


}

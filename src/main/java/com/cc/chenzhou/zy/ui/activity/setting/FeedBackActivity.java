/*
 * Runs a feedback form where the user writes text, picks exactly one of five categories in a
 * three-column grid, and posts both to the feedback endpoint. Typing updates a trimmed character
 * counter and recolours the submit button. The category adapter reports taps back here, and the
 * activity keeps the list's selection flags, the chosen index in type, and the isSelectedType flag
 * in step. Submit checks for text and a category, sends the request, and the network callback
 * hands the outcome to a Handler that shows a toast and closes the screen on success.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.FeedbackTypeBean;
import com.cc.chenzhou.zy.ui.adapter.FeedbackTypeRvAdapter;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends NewBaseActivity implements View.OnClickListener{

    private TextView tv_word_count;
    private TextView tv_commit;
    private EditText feedbackContent;
    private boolean isSelectedType;
    private String type;
    private RecyclerView recyclerView;
    private List<FeedbackTypeBean> typeList;
    /**
     * The array index, not the label, is what gets sent as the feedback type, so reordering these
     * labels changes what each code means on the server.
     */
    private static final String[] types = new String[]{"界面美观","操作体验","功能服务","系统错误","其他"};
    private static final int SUBMIT_SUCCESS = 1000;
    private static final int SUBMIT_FAIL = 1001;
    /**
     * Receives only the what code from the network callback; success clears the input and finishes
     * the activity, while failure keeps the text so the user can retry.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_SUCCESS:
                    ToastManager.getInstance(FeedBackActivity.this).showToast("提交成功,感谢您的反馈！");
                    feedbackContent.setText("");
                    FeedBackActivity.this.finish();
                    break;
                case SUBMIT_FAIL:
                    ToastManager.getInstance(FeedBackActivity.this).showToast("提交失败,请重新提交！");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_set);
        toolbar.setTitle("问题投诉专区");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedBackActivity.this.finish();
            }
        });
        tv_word_count = (TextView) findViewById(R.id.tv_word_count);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_commit.setOnClickListener(this);
        // Returning false leaves the long press unconsumed, so it does nothing beyond default
        // handling.
        tv_commit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        feedbackContent = (EditText) findViewById(R.id.text_feedback_content);
        feedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Leading and trailing spaces are not counted, so "  ab " shows "2/200" and a text
               // of only spaces shows "0/200" with the gray button.
               if(!TextUtils.isEmpty(s.toString().trim())){
                   tv_commit.setBackgroundResource(R.drawable.shape_bg_blue);
                   int count = s.toString().trim().length();
                   tv_word_count.setText(count+"/200");
               }else{
                   tv_word_count.setText("0/200");
                   tv_commit.setBackgroundResource(R.drawable.shape_bg_gray);
               }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_type);
        // Three columns split the five categories into a row of three and a row of two.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // getTypeList fills the typeList field and sets the default selection, so it must run
        // before the selection listener can index into typeList.
        final FeedbackTypeRvAdapter adapter = new FeedbackTypeRvAdapter(this, getTypeList());
        recyclerView.setAdapter(adapter);
        adapter.setSelectedListener(new FeedbackTypeRvAdapter.SelectedListener() {
            @Override
            public void selected(int position) {
                FeedbackTypeBean typeBean = typeList.get(position);
                // type is set to the tapped position even when the tap deselects the item;
                // submitting is refused while no item is selected.
                type = position + "";
                // Tapping the selected item clears it and can leave nothing selected; tapping
                // another item makes it the only selection.
                if(typeBean.isSelected()){
                    typeBean.setSelected(false);
                }else{
                    resetItem(position);
                }
                // Recomputes isSelectedType from every item, so tapping the only selected item
                // turns it false and makes onClick refuse to submit.
                for(FeedbackTypeBean type:typeList){
                    if(type.isSelected()){
                        isSelectedType = true;
                        break;
                    }else{
                        isSelectedType = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Leaves exactly one item selected: the one at position, with all others cleared.
     */
    private void resetItem(int position){
        for(int i = 0; i<typeList.size(); i++){
                if(i == position){
                    typeList.get(i).setSelected(true);
                }else{
                    typeList.get(i).setSelected(false);
                }

        }
    }

    /**
     * Builds one bean per label and preselects index 0, so a fresh form already counts as having
     * type "0" chosen.
     */
    private List<FeedbackTypeBean> getTypeList(){
        typeList = new ArrayList<>();
        for(int i = 0; i <types.length; i++){
            FeedbackTypeBean bean = new FeedbackTypeBean();
            if(i ==0){
                bean.setSelected(true);
                type = i+"";
                isSelectedType = true;
            }else{
                bean.setSelected(false);
            }
            bean.setName(types[i]);
            typeList.add(bean);
        }
        return typeList;
    }

    private void submitFeedback(){
        // Repeats the blank check from onClick, since this method shows the toast itself if the
        // text is empty.
        if (StrUtils.isBlank(feedbackContent.getText().toString().trim())){
            ToastManager.getInstance(this).showToast("请输入反馈内容");
        }else{
            showProgress("提交中...");
            Map queryParams = new HashMap<>();
            // The category id comes from a global value, not from anything on this screen.
            queryParams.put("categoryId", DE.getGlobalVar("categoryId"));
            HashMap pathParams = new HashMap<>();
            // Falls back to "0" if type was never set.
            pathParams.put("type", TextUtils.isEmpty(type)?"0":type);
            pathParams.put("terminalId",
                    BaseApplication.getInstance().getUUID());
            pathParams.put("appVersion",
                    getVersionName() + "(" + BaseApplication.getInstance().getAppVersion() + ")");
            pathParams.put("contentMsg", feedbackContent.getText().toString().trim());
            ServerEngine.serverCallRest("POST", "/app/v1/feedbacks", queryParams, pathParams, new ServerCallback() {
                @Override
                public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                    closeProgress();
                    Message msg = new Message();
                    // A 204 response counts as success even when the success flag b is false.
                    if(b||i==204){
                        msg.what = SUBMIT_SUCCESS;
                        msg.arg1 = i;
                    }else{
                        msg.what = SUBMIT_FAIL;
                    }
                    // Only the what code reaches the handler, so the handler decides which toast
                    // to show from that code alone.
                    mHandler.sendEmptyMessage(msg.what);
                    return false;
                }
            });
        }
    }

    /**
     * Returns the installed package's versionName, or null if the package lookup throws.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        //返回当前程序的版本号
        String version = null;
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = String.valueOf(packInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        // Checks run in order, text first and category second, so only one prompt shows per tap.
        if(v == tv_commit){
            if(TextUtils.isEmpty(feedbackContent.getText().toString().trim())){
                ToastManager.getInstance(this).showToast("请输入反馈内容");
            }else if(!isSelectedType){
                ToastManager.getInstance(this).showToast("请选择反馈类型");
            }else{
                submitFeedback();
            }
        }
    }
}

/*
 * Confirms basic registration data. On creation it sends a GET query keyed by the ID or candidate
 * number from step one. It then wires back, edit-info and next through the single onClick below.
 * The query callback ignores the reply, so the name, sex, ID and address views are not filled in
 * here. Next opens RegisterStepThree and edit-info opens EditRegisterInfoActivity.
 */
package com.cc.chenzhou.zy.ui.activity.login.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.login.EditRegisterInfoActivity;
import com.cc.chenzhou.zy.ui.utils.IntentUtil;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * description: 第二步，对基本资料的确认
 */
public class RegisterStepTwo extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_name, tv_sex, tv_idCode, tv_address, tv_edit_info;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        initDatas();
        initViews();
    }

    /**
     * 根据上一步输入的信息查询注册资料
     */
    private void initDatas() {
        // The value comes from the "string_data" extra; it is null when no extra was set, and that
        // null is then put into the map.
        String idOrCode = getIntent().getStringExtra("string_data");

        Map<String, Object> map = new HashMap<>();
        // The parameter is named idCode even when step one received a candidate number rather than
        // an ID number.
        map.put("idCode", idOrCode);

        // A GET to the student-register endpoint with idCode as its only parameter; the callback
        // returns false and does not touch the views.
        ServerEngine.serverCallRest("GET", "/eamp/v1/studentregisters", map, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> contents, boolean success, int reqCode, String reqStr, Map<String, Object> eParams) {
                return false;
            }
        });
    }

    private void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_idCode = (TextView) findViewById(R.id.tv_idCode);
        tv_address = (TextView) findViewById(R.id.tv_family_address);
        tv_edit_info = (TextView) findViewById(R.id.tv_edit_info);
        btn_next = (Button) findViewById(R.id.btn_next);

        iv_back.setOnClickListener(this);
        tv_edit_info.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity listens to all three views, so it tells them apart by reference against the
        // fields set in initViews; a click from any other view does nothing.
        if (v == iv_back) {
            finish();
        } else if (v == tv_edit_info) {
            IntentUtil.startActivity(this, EditRegisterInfoActivity.class);
        } else if (v == btn_next) {
            IntentUtil.startActivity(this, RegisterStepThree.class);
        }
    }
}

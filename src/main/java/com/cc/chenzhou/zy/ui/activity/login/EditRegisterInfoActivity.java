/*
 * Shows the register-info editing layout and adds nothing beyond what the base activity already
 * does.
 */
package com.cc.chenzhou.zy.ui.activity.login;

import android.os.Bundle;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.ui.basic.BaseActivity;

public class EditRegisterInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_edit_info);
    }
}

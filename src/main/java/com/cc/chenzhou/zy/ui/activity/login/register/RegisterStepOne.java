/*
 * First registration step: reads an ID-card number or candidate number, rejects blank input with a
 * toast, and otherwise opens RegisterStepTwo with the trimmed text as its data.
 */
package com.cc.chenzhou.zy.ui.activity.login.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.utils.IntentUtil;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.ToastManager;

/**
 * description: 登录第一步页面，输入身份证或考生号后
 */
public class RegisterStepOne extends BaseActivity {

    private EditText et_code;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_one);

        initViews();
    }

    private void initViews() {
        et_code = (EditText) findViewById(R.id.et_register_code);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext();
            }
        });
    }

    /**
     * 跳转至下一步，携带输入的身份证号或考生号
     */
    private void toNext() {
        String idOrCode = et_code.getText().toString().trim();
        // Because the text is trimmed before isEmpty, input such as "   " becomes "" and shows the
        // prompt instead of moving on.
        if (TextUtils.isEmpty(idOrCode)){
            ToastManager.getInstance(this).showToast("请输入身份证号或考生号");
            return;
        }
        // The field is read and trimmed again, which gives the same value as idOrCode;
        // RegisterStepTwo reads its query value from the "string_data" intent extra.
        IntentUtil.startActivity(this, RegisterStepTwo.class, et_code.getText().toString().trim());
    }


}

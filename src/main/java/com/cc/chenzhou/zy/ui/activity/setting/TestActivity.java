/*
 * A test screen with a single text field. Tapping submit opens whatever was typed as the url extra
 * of EampWebActivity, with the title 测试, and the back arrow simply finishes the screen.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;

public class TestActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_set);
        toolbar.setTitle("测试");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.system_main_text));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The edit_new_phone id from the test layout serves as the URL input field.
        EditText ed1 = (EditText) findViewById(R.id.edit_new_phone);

        findViewById(R.id.submit_btn).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                // The text is read when the button is tapped, so the latest input is used, and it
                // is passed on untrimmed.
                String url = ed1.getText().toString();

                Intent intent = new Intent();
                intent.setClass(TestActivity.this,EampWebActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title","测试");
                // Each tap starts a new web activity on top of this screen, which stays in the
                // back stack.
                startActivity(intent);
            }
        });
    }
}

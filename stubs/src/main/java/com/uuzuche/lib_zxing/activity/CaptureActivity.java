// Stand-in for lib_zxing's CaptureActivity (com.uuzuche.lib_zxing), because no served package has it and scanning needs a camera this machine lacks.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 扫一扫：没有相机，改为输入二维码内容。确定后以 RESULT_OK 返回，extras 中 CodeUtils.RESULT_TYPE
 * 为 RESULT_SUCCESS 且 RESULT_STRING 为输入的内容；输入为空则 RESULT_TYPE 为 RESULT_FAILED。
 * 返回键则不带数据取消。
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        // Unlike lib_zxing's CaptureActivity, which decodes codes from a camera preview, this stub
        // builds a text field and returns whatever is typed as the scanned result.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("没有可用的相机，请输入二维码内容");
        final EditText input = new EditText(this);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(text)) {
                    bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
                } else {
                    bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
                    bundle.putString(CodeUtils.RESULT_STRING, text);
                }
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
        layout.addView(hint);
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }
}

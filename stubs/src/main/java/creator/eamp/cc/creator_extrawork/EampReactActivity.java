// Stand-in for EampReactActivity (creator.eamp.cc.creator_extrawork), a React Native screen outside this tree whose host cannot run here.
package creator.eamp.cc.creator_extrawork;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * React Native 页面的替身：标题为 "appName"，正文显示要打开的 "url"。
 */
public class EampReactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("appName"));
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("url"));
        setContentView(text);
    }
}

/*
 * Shows one image in a PhotoView under a toolbar whose back arrow finishes the activity. The image
 * comes from the intent: a non-blank "local" extra is loaded through loadImageLocal. Otherwise
 * "fileUrl" is loaded through loadImage, with sign_checkin_photos as the placeholder drawable.
 */
package creator.eamp.cc.sign.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.views.photoview.PhotoView;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.sign.R;

public class SignInImageShowActivity extends BaseActivity {

    private PhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_image_show);
        setImageToolbar(R.id.image_appbar, R.drawable.appbar_head_bac, false);


        Toolbar toolBar = findViewById(R.id.image_toolbar);
        toolBar.setNavigationIcon(R.drawable.sign_top_return_arrow);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.setTitle("图片详情");
        imageView = findViewById(R.id.image_show);
        String fileUrl = getIntent().getStringExtra("fileUrl");
        String local = getIntent().getStringExtra("local");
        // local takes priority; fileUrl is used only when local is blank or missing.
        if (!StrUtils.isBlank(local)) {
            GlideUtil.getInstance().loadImageLocal(this, local, imageView);
        } else {
            GlideUtil.getInstance().loadImage(this, R.drawable.sign_checkin_photos, fileUrl, imageView);
        }

    }
}

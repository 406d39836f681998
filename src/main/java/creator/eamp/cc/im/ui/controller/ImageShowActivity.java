/*
 * Shows one image full screen in a zoomable PhotoView, titled by the title extra or a default
 * label when that is blank. A non-blank fileUrl extra is loaded from the network with a
 * placeholder; otherwise the local extra is loaded as a file path.
 */
package creator.eamp.cc.im.ui.controller;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.views.photoview.PhotoView;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;

/**
 * 查看大图：fileUrl（网络）或 local（本地路径），标题 title
 */
public class ImageShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        toolbar.setTitle(StrUtils.isBlank(title) ? "图片" : title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PhotoView imageView = findViewById(R.id.image_show_view);
        String fileUrl = getIntent().getStringExtra("fileUrl");
        // The remote URL takes priority, so when both extras are set, local is ignored.
        if (!StrUtils.isBlank(fileUrl)) {
            GlideUtil.getInstance().loadImage(this, R.drawable.empty_photo, fileUrl, imageView);
        } else {
            GlideUtil.getInstance().loadImageLocal(this, getIntent().getStringExtra("local"), imageView);
        }
    }
}

/*
 * Plays a video message in a VideoView with standard media controls. A non-blank file extra naming
 * an existing file is played from disk; otherwise the fileUrl extra is parsed as a URI and
 * streamed. Playback starts at once.
 */
package creator.eamp.cc.im.ui.controller;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.FileUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;

/**
 * 播放视频消息：本地文件 file 存在时放它，否则放 fileUrl
 */
public class VidePlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        String file = getIntent().getStringExtra("file");
        // The existence check lets a deleted or never-downloaded copy fall back to the remote URL.
        if (!StrUtils.isBlank(file) && FileUtil.isExistsFile(file)) {
            videoView.setVideoPath(file);
        } else {
            videoView.setVideoURI(Uri.parse(StrUtils.o2s(getIntent().getStringExtra("fileUrl"))));
        }
        videoView.start();
    }
}

/*
 * Shows the details of a one-to-one chat. It reads the session named by the sessionId extra from
 * the local database and displays the other person's name and avatar. Tapping the profile row
 * opens the contact-detail screen named in IMConfig for the session's opposite user. If the
 * session is not found, the screen closes at once.
 */
package creator.eamp.cc.im.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.MessageSession;

/**
 * 单聊详情（sessionId）：对方头像与名字，点开看对方资料
 */
public class SessionPrivateDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_private_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("聊天详情");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final MessageSession session = SessionDaoHelper.querySessionById(getIntent().getStringExtra("sessionId"));
        // Returning right after finish matters, because the code below reads fields of the session
        // and would otherwise hit a null.
        if (session == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.private_name)).setText(session.getTitle());
        // The avatar is loaded as a circle from the session picture, with the default contact
        // picture passed as the fallback image.
        GlideUtil.getInstance().loadCircleImage(this, R.drawable.default_contact_man, session.getSessionPic(),
                (ImageView) findViewById(R.id.private_head));
        findViewById(R.id.private_profile).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent();
                // The target activity is set by a class name taken from IMConfig rather than by a
                // class reference.
                intent.setClassName(SessionPrivateDetailActivity.this, IMConfig.ContactDetialActivity);
                // userId carries the session's opposite id, meaning the other participant rather
                // than the session itself.
                intent.putExtra("userId", session.getOppositeId());
                startActivity(intent);
            }
        });
    }
}

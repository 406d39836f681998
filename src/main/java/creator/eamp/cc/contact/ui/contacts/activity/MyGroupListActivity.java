/*
 * Shows the group list by placing a MyGroupFragment into the main_content container, under a "群组"
 * toolbar whose back arrow closes the screen.
 */
package creator.eamp.cc.contact.ui.contacts.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.ui.contacts.fragment.MyGroupFragment;

/**
 * 我的群组
 */

public class MyGroupListActivity extends BaseActivity {
    private Toolbar toolbar;
    private MyGroupFragment myGroupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        setImageToolbar(R.id.toolbar_app, R.drawable.appbar_head_bac, false);
        initToolbar();
        initView();
    }

    private void initView() {
        myGroupFragment = new MyGroupFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace, so any fragment already in main_content is swapped out rather than
        // stacked. The transaction is not added to the back stack, so Back leaves the activity.
        fragmentTransaction.replace(R.id.main_content, myGroupFragment);
        fragmentTransaction.commit();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.chat_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        //标题
        toolbar.setTitle("群组");
        // Uses OnClickAvoidForceListener instead of a plain View.OnClickListener, and its
        // onClickAvoidForce finishes the activity.
        toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                finish();
            }
        });

    }
}

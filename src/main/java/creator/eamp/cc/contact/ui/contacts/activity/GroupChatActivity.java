/*
 * Hosts MyGroupFragment in the main_content container under a toolbar titled "群组"; the toolbar's
 * back arrow closes the screen.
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

public class GroupChatActivity extends BaseActivity {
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

  /**
   * 初始化组件
   */
  private void initView() {
    myGroupFragment = new MyGroupFragment();
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
    // replace swaps out anything already in main_content, so each run of onCreate leaves a single
    // MyGroupFragment there.
    fragmentTransaction.replace(R.id.main_content, myGroupFragment);
    fragmentTransaction.commit();
  }

  private void initToolbar() {
    toolbar = findViewById(R.id.chat_toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    toolbar.setTitle("群组");
    // The back-arrow click goes through OnClickAvoidForceListener before it reaches finish.
    toolbar.setNavigationOnClickListener(new OnClickAvoidForceListener() {
      @Override
      public void onClickAvoidForce(View view) {
        finish();
      }
    });
  }

}

/*
 * Hosts PersonFragment in the circle_content container and tells the caller on back press whether
 * the profile was saved. isChangeInfo is set through setChangeInfo, and onBackPressed returns
 * RESULT_OK only when it is true, so the caller knows to refresh.
 */
package com.cc.chenzhou.zy.ui.activity.personal;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.fragment.PersonFragment;

import core.eamp.cc.bases.ui.basic.NewBaseActivity;

/**
 * 个人信息
 */
public class MySetInfoActivity extends NewBaseActivity {
    private PersonFragment mPersonFragment;
    /**
     * Public and also exposed through a getter and setter; it stays false unless setChangeInfo
     * changes it.
     */
    public boolean isChangeInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_set);
        mPersonFragment=new PersonFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager()   ;
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.circle_content,mPersonFragment);
        fragmentTransaction.commit();
    }
//frgament传过来的值接受后判断用户有没有点击保存，然后刷新个人信息
    @Override
    public void onBackPressed() {
        // Without a saved change, the activity finishes with no explicit result code.
        if (isChangeInfo){
            setResult(RESULT_OK);
        }
        finish();
    }
    public void setChangeInfo(boolean isChangeInfo){
        this.isChangeInfo=isChangeInfo;
    }
    public boolean getIsChangeInfo(){
        return isChangeInfo;
    }
}

/*
 * Shows a PublicFragment in the R.id.main_content container with its "isAppMarket" argument set to
 * true, and reports RESULT_OK to the caller when the user backs out.
 */
package com.cc.chenzhou.zy.ui.activity.pum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.fragment.PublicFragment;

import core.eamp.cc.bases.ui.basic.NewBaseActivity;

public class MarketPubActivity extends NewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_pub);
        Bundle bd = new Bundle();
        bd.putBoolean("isAppMarket", true);
        PublicFragment publicFragment = new PublicFragment();
        publicFragment.setArguments(bd);
        // On recreation the fragment manager restores the fragment it already holds, so adding the
        // newly built one would stack a second copy over it.
        if (savedInstanceState == null)
            switchFragment(publicFragment, null);

    }

    private void switchFragment(Fragment cur, Fragment hide) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (hide != null && hide.isAdded()) {
            ft.hide(hide);
        }
        // An already added fragment is only shown again; otherwise it is attached to
        // R.id.main_content first.
        if (cur != null) {
            if (cur.isAdded())
                ft.show(cur);
            else {
                ft.add(R.id.main_content, cur);
                ft.show(cur);
            }
        }
        ft.commit();
    }
    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK, whatever happened inside the fragment.
        setResult(RESULT_OK);
        finish();
    }
}

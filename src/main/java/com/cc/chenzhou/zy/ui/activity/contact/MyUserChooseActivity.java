/*
 * Builds the screen's two fragments, MyUserChooseFragment and SaasOrganizChooseFragment, gives
 * both the same cargo arguments, and registers this activity as their click listener; the order in
 * which they are added to list_fragment sets their order in that list.
 */
package com.cc.chenzhou.zy.ui.activity.contact;

import android.os.Bundle;

import creator.eamp.cc.contact.ui.saas.activity.SaasMultiSelectActivity;
import creator.eamp.cc.contact.ui.saas.fragment.SaasOrganizChooseFragment;

public class MyUserChooseActivity extends SaasMultiSelectActivity {

    @Override
    protected void initTabFragment(Bundle cargo) {
        allContactFragment = new MyUserChooseFragment();
        allContactFragment.setArguments(cargo);
        allContactFragment.setOnAllUserClickChooseModelListener(this);

        organizFragment = new SaasOrganizChooseFragment();
        organizFragment.setArguments(cargo);
        organizFragment.setOnRootContactClikcListener(this);

        list_fragment.add(allContactFragment);
        list_fragment.add(organizFragment);
    }
}

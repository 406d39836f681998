/*
 * Replaces the user-choose list's header with a layout whose chose_group view opens
 * SaasChoseMyGroupActivity with isChooseMode set to true. The header is inflated with a null
 * parent, so the root's layout parameters from XML are not applied. The group screen is opened
 * with startActivity, so no result comes back to this fragment.
 */
package com.cc.chenzhou.zy.ui.activity.contact;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;

import creator.eamp.cc.contact.ui.saas.activity.SaasChoseMyGroupActivity;
import creator.eamp.cc.contact.ui.saas.fragment.SaasUserChooseFragment;

public class MyUserChooseFragment extends SaasUserChooseFragment {

    @Override
    protected View initHeadView() {
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_user_choose_head_view, null);
        headView.findViewById(R.id.chose_group).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent(getActivity(), SaasChoseMyGroupActivity.class);
                intent.putExtra("isChooseMode", true);

                startActivity(intent);
            }
        });

        return headView;
    }
}

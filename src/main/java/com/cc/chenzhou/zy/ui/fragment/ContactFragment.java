/*
 * Extends the shared contact home screen with a header of shortcut entries and a role-dependent
 * data refresh. The global variable "roles" decides whether the organization entry is shown (only
 * for "teacher") and what refreshAction fetches. onCreateView sets the toolbar image and calls
 * refreshAction, and only then hands view creation to the superclass. All header entries share one
 * click listener that picks the target screen by view id.
 */
package com.cc.chenzhou.zy.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.contact.MyClassesActivity;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.ui.saas.activity.SaasMyGroupListActivity;
import creator.eamp.cc.contact.ui.saas.activity.SaasOrganizationActivity;
import creator.eamp.cc.contact.ui.saas.fragment.SaasContactHomeFragment;

public class ContactFragment extends SaasContactHomeFragment {

    /**
     * Shared by all four header entries. The organization branch opens the organization screen
     * only when topOrgId is non-blank; otherwise the tap just calls getTopOrgId and does not
     * navigate.
     */
    protected OnClickAvoidForceListener mOnClickAvoidListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            if (v.getId() == R.id.organization) {
                if(StrUtils.isBlank(ContactFragment.this.topOrgId))
                {
                    ContactFragment.this.getTopOrgId();
                }else {
                    Intent intent = new Intent(ContactFragment.this.getContext(), SaasOrganizationActivity.class);
                    intent.putExtra("topOrgId", ContactFragment.this.topOrgId);
                    ContactFragment.this.startActivity(intent);
                }

            } else if (v.getId() == R.id.group) {
                Intent intent = new Intent(ContactFragment.this.getContext(), SaasMyGroupListActivity.class);
                ContactFragment.this.startActivity(intent);
            } else if (v.getId() == R.id.frequent_contact) {
            } else if (v.getId() == R.id.my_class) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyClassesActivity.class);
                ContactFragment.this.startActivity(intent);
            }
        }
    };


    @Override
    protected View initHeadView() {
        if(Build.VERSION.SDK_INT<23) {
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).setMargins(0, 0, 0, 0);
            toolbar.requestLayout();
        }
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_contac_home_head_view, null);
        myOrganizView = headView.findViewById(R.id.organization);
        // Any role other than "teacher", including an unset one, hides the organization entry, so
        // those users cannot reach its click branch.
        myOrganizView.setVisibility("teacher".equals(DE.getGlobalVar("roles"))?View.VISIBLE:View.GONE);

        headView.findViewById(R.id.my_class).setOnClickListener(mOnClickAvoidListener);
        headView.findViewById(R.id.organization).setOnClickListener(mOnClickAvoidListener);
        headView.findViewById(R.id.group).setOnClickListener(mOnClickAvoidListener);
        headView.findViewById(R.id.frequent_contact).setOnClickListener(mOnClickAvoidListener);

        return headView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setImageToolbar(R.id.toolbar_view, R.drawable.appbar_head_bac, inflater.inflate(R.layout.c2_saas_contact_fragment, null));
        // refreshAction runs before the superclass builds its view, so its fetches start on every
        // view creation.
        refreshAction();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void refreshAction() {
        // Teachers fetch the top organization id and the common contacts, and students fetch only
        // the common contacts; any other or missing role fetches nothing.
        String role = DE.getGlobalVar("roles");
        if("teacher".equals(role))
        {
            getTopOrgId();
            getCommonuseContactFromService();
        } else if("student".equals(role))
        {
            getCommonuseContactFromService();
        }
    }
}

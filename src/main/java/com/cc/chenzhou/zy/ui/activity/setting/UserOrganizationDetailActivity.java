/*
 * Shows a titled list of strings handed over in the "extra" serializable map. Its name value
 * becomes the toolbar title and its listContent list fills the rows. initView runs first to build
 * the adapter, then initData swaps in the list or reveals the no-data text. Without an extra, the
 * screen finishes at once.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.adapter.BaseViewHolder;
import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserOrganizationDetailActivity extends NewBaseActivity {

    /**
     * Starts empty so the adapter has a list before initData replaces it.
     */
    private List dataList = new ArrayList<>();
    private BaseRecyclerAdapter mAdapter;

    private HashMap<String, Object> extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_organization_detail);
        initView();
        // Must follow initView, which sets extra and creates mAdapter.
        initData();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_set);

        extra = (HashMap<String, Object>) getIntent().getSerializableExtra("extra");
        // A missing extra closes the screen, and mAdapter is then never created, which is why
        // initData checks extra again before using it.
        if(extra == null){
            finish();
            return;
        }
        toolbar.setTitle(StrUtils.o2s(extra.get("name")));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView ry = findViewById(R.id.setting_list);
        ry.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseRecyclerAdapter<String>(UserOrganizationDetailActivity.this,dataList,R.layout.recyclerview_item_user_orgs) {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row's EditText is made single-line with no visible cursor, so it reads like
                // a plain label.
                BaseViewHolder holder = BaseViewHolder.createViewHolder(mContext,parent,mItemLayoutId);
                ((EditText)holder.getView(R.id.my_department)).setSingleLine(true);
                ((EditText)holder.getView(R.id.my_department)).setCursorVisible(false);
                return holder;
            }

            @Override
            public void convert(final BaseViewHolder baseh, String item) {
                baseh.setText(R.id.my_department,item);
            }
        };
        ry.setAdapter(mAdapter);
    }

    private void initData() {
        if(extra == null){
            return;
        }
        // instanceof is also false for null, so an absent listContent shows the no-data text too;
        // the list's entries are bound as Strings in convert.
        if(extra.get("listContent") instanceof List){
            dataList = (List)extra.get("listContent");
            mAdapter.setList(dataList);
            mAdapter.notifyDataSetChanged();
        }else{
            findViewById(R.id.no_data_text).setVisibility(View.VISIBLE);
        }
    }
}

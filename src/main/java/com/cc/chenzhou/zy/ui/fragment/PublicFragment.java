package com.cc.chenzhou.zy.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cc.chenzhou.zy.R;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.ui.activity.pum.MarketPubActivity;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.GridViewAppAdapter;
import com.cc.chenzhou.zy.ui.utils.PubJumpUtils;
import com.cc.chenzhou.zy.viewmodel.PubAccountModle;
import com.cc.chenzhou.zy.viewmodel.UnifromTodoModel;

import core.eamp.cc.bases.ui.fragment.BasicFragment;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.ArrayList;
import java.util.List;

public class PublicFragment extends BasicFragment {
    private Toolbar toolbar;
    private PubAccountModle pubAccountModle;
    private UnifromTodoModel unifromTodoModel;
    /**
     * Rebuilt in place by renderGirdList and read by the item click handler, so click positions
     * map to the last rendered grid.
     */
    private List<PublicAccount> appList = new ArrayList<>();
    /**
     * Set once from the arguments in initView; it decides the title, menu, navigation, filtering
     * and click target.
     */
    private boolean isAppMarket = false;
    private View no_data_view;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private GridViewAppAdapter appGridViewAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_apps, container, false);
        initView(view);
        // Below API 23 the toolbar's margins are zeroed here; in market mode initView also zeroes
        // them on every API level.
        if(Build.VERSION.SDK_INT<23) {
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).setMargins(0, 0, 0, 0);
            toolbar.requestLayout();
        }
        // Both view models are scoped to the hosting activity, and their observers use this
        // fragment's view as lifecycle owner. They are removed when this fragment's view is destroyed.
        unifromTodoModel = ViewModelProviders.of(getActivity()).get(UnifromTodoModel.class);
        unifromTodoModel.getUnDoCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The fragment may no longer be attached to an activity when the value arrives,
                // and in that case the update is dropped.
                if(getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUndoIconAndRefreshUI(integer);
                    }
                });
            }
        });
        pubAccountModle = ViewModelProviders.of(getActivity()).get(PubAccountModle.class);
        pubAccountModle.getAllPublicAccount().observe(getViewLifecycleOwner(), new Observer<List<PublicAccount>>() {
            @Override
            public void onChanged(List<PublicAccount> publicAccounts) {
                if(getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderGirdList();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        });
        // Needs both view models, so it can only run after they are obtained above.
        refreshApps();
        return view;
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            isAppMarket = bundle.getBoolean("isAppMarket", false);
        }
        toolbar = view.findViewById(R.id.app_station_toolbar);
        toolbar.setTitle(isAppMarket ?"应用市场":"工作台");
        // The listener ignores which menu item was tapped and always opens the market screen;
        // returning false reports the event as not consumed.
        toolbar.inflateMenu(R.menu.publicaccout_toolbar_menu);
        MenuItem item = toolbar.getMenu().findItem(R.id.modify_button);
        item.setTitle("想什么呢，快去关注应用");
        item.setVisible(!isAppMarket);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(PublicFragment.this.getActivity(), MarketPubActivity.class));
                return false;
            }
        });
        // In market mode the back arrow finishes the hosting activity, and the "attent_pub" link
        // to the market is not wired.
        if(isAppMarket){
            ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams()).setMargins(0, 0, 0, 0);
            toolbar.requestLayout();
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }else {
            view.findViewById(R.id.attent_pub).setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    startActivity(new Intent(PublicFragment.this.getActivity(), MarketPubActivity.class));
                }
            });
        }
        no_data_view = view.findViewById(R.id.no_data_view);

        swipeRefreshLayout = view.findViewById(R.id.main_app_swipe);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryEdit));
        recyclerView = view.findViewById(R.id.main_app_list);
        // Four columns per row; the adapter receives its list only in renderGirdList.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        appGridViewAdapter = new GridViewAppAdapter(getContext());
        recyclerView.setAdapter(appGridViewAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshApps();
            }
        });

        appGridViewAdapter.setOnItemClickListener(new GridViewAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores a tap on a position beyond the current list, for example position 5 when
                // only 5 apps are listed.
                if(position >= appList.size())
                    return;
                PublicAccount account = appList.get(position);
                if(isAppMarket)
                {
                    Intent intent = new Intent();
                    intent.putExtra("sessionId", account.getAppId());
                    intent.putExtra("fromMarket", true);
                    // The detail screen is started by class name, with the app id passed as
                    // "sessionId" and "fromMarket" set to true.
                    intent.setClassName(PublicFragment.this.getActivity(), "com.cc.chenzhou.zy.ui.activity.im.MyPublicAccountDetailActivity");
                    startActivity(intent);
                }else {
                    PubJumpUtils.pubJumpTo(PublicFragment.this.getActivity(), account);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the local account store on every resume, even when no fresh fetch has
        // happened.
        renderGirdList();
    }

    public void setUndoIconAndRefreshUI(int count) {
        // Skips the update if the grid adapter was never created, since this public method can be
        // called from outside.
        if(appGridViewAdapter != null) {
            appGridViewAdapter.setUnreadInfoList(count);
            appGridViewAdapter.notifyDataSetChanged();
        }
    }

    public void refreshApps(){
        pubAccountModle.fetchAllPublicAccount();
        unifromTodoModel.fetchUniformTodo();
    }

    public void refreshUniformTodo(){
        unifromTodoModel.fetchUniformTodo();
    }

    private void renderGirdList(){
        // The shared list is cleared first, so accounts from the previous render never remain.
        appList.clear();
        List<PublicAccount> list = PublicAccountHelper.getAllPublicAccount();
        for(PublicAccount account : list)
        {
            Object rememberObj = account.getValue("favorite");
            Object defaultObj = account.getValue("defaultEntry");
            // A flag counts only when it is stored as a Boolean true; for example, a "favorite"
            // value that is the string "true" or null does not qualify. Market mode accepts every
            // account.
            if(isAppMarket || (defaultObj != null && defaultObj instanceof Boolean && (boolean)defaultObj) || (rememberObj != null && rememberObj instanceof Boolean && (boolean)rememberObj))
            {
                appList.add(account);
            }
        }
        if(!isAppMarket)
        {
            // In workbench mode an empty filter result swaps the grid for the empty view; market
            // mode always shows the grid, even when it is empty.
            no_data_view.setVisibility(appList.size() == 0?View.VISIBLE:View.GONE);
            swipeRefreshLayout.setVisibility(appList.size()==0?View.GONE:View.VISIBLE);
        }else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        appGridViewAdapter.setAppList(appList);
        appGridViewAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows a one-row, paged grid of frequently used public accounts with unread badges and a bar of
 * page dots beneath it. setValue builds a ListViewAdapter whose convert fills each cell. It sends
 * item clicks to PubJumpUtils, redraws the dots through refreshBottomBar when a page scroll stops,
 * and then draws the dots for page 0. The constructor fixes the grid at 5 columns by 1 row, and
 * refreshBottomBar assumes the same 5 when counting pages, so both must change together.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.adapter.ListViewAdapter;
import com.cc.chenzhou.zy.ui.utils.PubJumpUtils;

import core.eamp.cc.bases.ui.views.DraggableGridViewPager;
import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentAppViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    /**
     * Holds the list from the last non-empty bind; the adapter reads its cells from it through
     * setList.
     */
    private List<PublicAccount> publicList = new ArrayList<>();
    private DraggableGridViewPager mDraggableGridViewPager;
    private LinearLayout bottomIndexLayout;

    public RecentAppViewHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;
        mDraggableGridViewPager = itemView.findViewById(R.id.recycler_view);
        bottomIndexLayout = itemView.findViewById(R.id.appbottom_index);
        //设置布局列数
        mDraggableGridViewPager.setColCount(5);
        //设置布局行数
        mDraggableGridViewPager.setRowCount(1);
    }

    public static RecentAppViewHolder createViewHolder(Context mContext, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent,false);
        RecentAppViewHolder recentAppViewHolder = new RecentAppViewHolder(mContext, view);
        return recentAppViewHolder;
    }

    /**
     * @param map 配置
     * @param publicList 常用应用
     * @param count 未读消息
     */
    public void setValue(Map<String, Object> map, List<PublicAccount> publicList,int count) {
        // A null or empty list returns before touching the grid, so the previous adapter,
        // listeners and dots stay on screen.
        if(publicList==null || publicList.size()==0){
            return;
        }
        this.publicList = publicList;
        ListViewAdapter<PublicAccount> listViewAdapter = new ListViewAdapter<PublicAccount>(mContext, R.layout.recyclerview_item_home_head_grid) {
            @Override
            public void convert(int pisition, View view, PublicAccount item) {
                TextView homeAppTitle = view.findViewById(R.id.homeAppTitle);
                TextView homeAppRemind = view.findViewById(R.id.homeAppRemind);
                ImageView homeAppImg = view.findViewById(R.id.homeAppImg);
                homeAppTitle.setText(item.getAppName());

                // The code value is read only for the log line below.
                final String pubCode = (String)item.getValue("code");

                // Defaults to "0", so a missing count, whose toString throws, is swallowed by the
                // catch and hides the badge.
                String unReadNoticeCount2 = "0";
                try {
                    unReadNoticeCount2 = item.getValue("unReadNoticeCount").toString();
                    Log.e("unReadNoticeCount:",unReadNoticeCount2);

                }catch (Exception e){
                }
                // Any value other than the exact string "0" shows the badge with that text, e.g.
                // "3" shows 3; "0" sets it to GONE so it takes no space.
                if(!unReadNoticeCount2.equals("0")){
                    homeAppRemind.setVisibility(View.VISIBLE);
                    homeAppRemind.setText(unReadNoticeCount2);
                }else{
                    homeAppRemind.setVisibility(View.GONE);
                }

                Log.e("FDYXSZHKQ:",pubCode+"--unifyToCount:"+count+"\nunReadNoticeCount:"+unReadNoticeCount2);
                GlideUtil.getInstance().loadImage(mContext,R.drawable.icon_default,item.getHeadImg(),homeAppImg);


            }
        };
        mDraggableGridViewPager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Uses the list passed to this bind; a position past its end or a null entry is
                // ignored rather than jumped to.
                if (publicList==null || position>=publicList.size() || publicList.get(position)==null){
                    return;
                }

                PubJumpUtils.pubJumpTo(mContext,publicList.get(position));
            }
        });

        mDraggableGridViewPager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // 0: scrolling has stopped
                if (i == 0) {
                    // Dots are redrawn only once scrolling settles, using the grid's current page,
                    // not on every scroll frame.
                    refreshBottomBar(mDraggableGridViewPager.getCurrentItem(),bottomIndexLayout,
                            publicList.size());
                }
            }
        });
        listViewAdapter.setList(this.publicList);
        mDraggableGridViewPager.setAdapter(listViewAdapter);

        // Draws the initial dots with page 0 highlighted, matching the fresh adapter, which starts
        // on its first page.
        refreshBottomBar(0, bottomIndexLayout, publicList.size());
    }

    //刷新底部panel
    private void refreshBottomBar(int pageIndex
            , LinearLayout indexLayout, int totalItemSize) {
        indexLayout.setVisibility(View.VISIBLE);
        indexLayout.removeAllViews();
        // Must equal the column count set on the grid, since with a single row one page holds
        // colCount items.
        int colCount = 5;
        int full = totalItemSize % colCount;
        int pageSize = totalItemSize / colCount;

        // The page count is the ceiling of items over 5: 12 items give 12/5 = 2 with remainder 2,
        // so total becomes 3 dots; 10 items give exactly 2.
        int total = pageSize;
        if (full != 0)
            total = pageSize + 1;

        for (int i = 0; i < total; i++) {
            ImageView indicator = null;
            try {
                if (mContext != null)
                    indicator = new ImageView(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the view cannot be created, that page gets no dot and the loop moves on.
            if (indicator == null)
                continue;
            AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(8, 8);
            LinearLayout.LayoutParams params2 = null;
            // These 8-pixel params are replaced by the LinearLayout params set in either branch
            // below.
            indicator.setLayoutParams(params1);
            indicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The current page gets a wider 50 by 16 blue pill and every other page a 16 by 16
            // gray dot, each with a 20-pixel right margin and centred vertically.
            if (pageIndex == i) {
                indicator.setBackgroundResource(R.drawable.home_page_indicate_blue);
                params2 = new LinearLayout.LayoutParams(50, 16);
                params2.rightMargin =20;
                params2.gravity = Gravity.CENTER_VERTICAL;
                indicator.setLayoutParams(params2);
            } else {
                indicator.setBackgroundResource(R.drawable.home_page_indicate_gray);
                params2 = new LinearLayout.LayoutParams(16, 16);
                params2.rightMargin = 20;
                params2.gravity = Gravity.CENTER_VERTICAL;
                indicator.setLayoutParams(params2);
            }

            indexLayout.addView(indicator);
        }
    }

}

/*
 * Fills a home-page card of work reminders: setValue sets the fixed icon and title texts, clears
 * the inner container, then adds up to two schedule rows built by generateView, or an empty-state
 * hint when the list is null or empty, and last an optional action button driven by the map's
 * "buttonName". Every click handler opens EampWebActivity with a "url" and "title" extra; the
 * schedule rows also put their scheduleId into the url. Because the container is cleared on each
 * call, setValue can rebind the same holder without rows piling up.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;

import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkRemindViewHolder extends RecyclerView.ViewHolder {


    /**
     * Keeps the last non-empty list passed to setValue; a null or empty list leaves the previous
     * one in place.
     */
    private List<Map<String, Object>> newsList = new ArrayList<>();
    private Context mContext;
    private LinearLayout container;
    private ImageView appIconImageView;
    private TextView appAllButton;
    private TextView appNameView;

    /**
     * The layout must contain innerView, im_head, tv_all and title, since setValue uses each of
     * these views without null checks.
     */
    public WorkRemindViewHolder(Context mContext, View view) {
        super(view);
        this.mContext = mContext;
        container = (LinearLayout) view.findViewById(R.id.innerView);
        appIconImageView = (ImageView) view.findViewById(R.id.im_head);
        appAllButton = (TextView) view.findViewById(R.id.tv_all);
        appNameView = (TextView) view.findViewById(R.id.title);
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView attaches the view itself while the
     * parent still supplies layout params.
     */
    public static WorkRemindViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new WorkRemindViewHolder(context, view);
    }


    public void setValue(Map<String, Object> map, List<Map<String, Object>> newsList) {
        appIconImageView.setImageResource(R.drawable.icon_pub_schedule);
        appAllButton.setText("全部");
        appNameView.setText("工作提示");
        // Clearing first keeps rows from an earlier binding out of this one.
        container.removeAllViews();
        if (newsList != null && newsList.size() > 0) {
            this.newsList = newsList;
            for (int j = 0; j < this.newsList.size(); j++) {
                //只拿前两条
                if (j >= 2) break;
                View view = generateView(this.newsList.get(j));
                container.addView(view);
            }
        } else {
            View vIEmpty = View.inflate(mContext, R.layout.layout_pub_emptyview, null);
            TextView tvEmpty = (TextView) vIEmpty.findViewById(R.id.pub_emptyhit);
            tvEmpty.setText("建立工作提示\n是迈向成功的第一步");
            LinearLayout.LayoutParams lpEmptyview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 24dp to pixels with the screen density, e.g. 48px at density 2.0, and uses
            // it as the top and bottom margin of the hint.
            int emptyMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, mContext.getResources().getDisplayMetrics());
            lpEmptyview.setMargins(0, emptyMargin, 0, emptyMargin);
            container.addView(vIEmpty, lpEmptyview);
        }

        //全部
        appAllButton.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                //防连点处理
                Intent intent = new Intent(mContext, EampWebActivity.class);
                intent.putExtra("url", "http://portal.example/index-m.html#/Calendar");
                intent.putExtra("title", "工作提示");
                mContext.startActivity(intent);

            }
        });

        // Added after the rows or the empty hint, so the button sits at the bottom of the
        // container; a missing or blank buttonName adds no button.
        if (map != null && !StrUtils.isBlank(map.get("buttonName"))) {
            View vIButton = View.inflate(mContext, R.layout.item_new_home_email_send, null);
            TextView tvButton = (TextView) vIButton.findViewById(R.id.tv_title);
            tvButton.setText(StrUtils.o2s(map.get("buttonName")));
            vIButton.findViewById(R.id.ll_click).setOnClickListener(new OnClickAvoidForceListener() {

                @Override
                public void onClickAvoidForce(View v) {
                    //防连点处理
                    Intent intent = new Intent(mContext, EampWebActivity.class);
                    intent.putExtra("url", "http://portal.example/index-m.html#/schedulemangerinfo/?id=undefined&type=add");
                    intent.putExtra("title", "工作提示");
                    mContext.startActivity(intent);
                }
            });
            container.addView(vIButton);
        }
    }

    public View generateView(Map<String, Object> data) {

        // Each call inflates a fresh row with no parent; setValue adds it to the container.
        View itemView = View.inflate(mContext, R.layout.item_new_home_schedule, null);
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_content);
        TextView tvOther = (TextView) itemView.findViewById(R.id.tv_other);
        String content = StrUtils.o2s(data.get("scheduleContent"));
        tvTitle.setText(content);

        String startTime = "";
        String endTime = "";
        // A time is shown only when stored as a Double; any other type, or an exception during
        // conversion, leaves that side empty, so with both missing the line reads just "-".
        try {
            if (data.get("startTime") != null && data.get("startTime") instanceof Double) {
                startTime = DateUtil.getMessageTimestamp(mContext, DateUtil.double2Date((Double) data.get("startTime")).getTime());
            }
            if (data.get("endTime") != null && data.get("endTime") instanceof Double) {
                endTime = DateUtil.getMessageTimestamp(mContext, DateUtil.double2Date((Double) data.get("endTime")).getTime());
            }
        } catch (Exception w) {

        }
        tvOther.setText(startTime + "-" + endTime);
        // Final so the anonymous click listener below can capture it.
        final String id = StrUtils.o2s(data.get("scheduleId"));


        itemView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                //防连点处理
                Intent intent = new Intent(mContext, EampWebActivity.class);
                intent.putExtra("url", "http://portal.example/index-m.html#/schedulemangerinfo/?id=" + id + "&type=show");
                intent.putExtra("title", "工作提示");
                mContext.startActivity(intent);
            }
        });

        return itemView;
    }
}

/*
 * Binds the work-approval card: a fixed header and up to two to-do rows built from raw maps, or a
 * placeholder when there are none. setValue clears the container, adds rows through generateView
 * and installs the All listener. generateView fills each row's source, urgency, title and time,
 * using a fallback key whenever the preferred one is blank. The All button and every row call
 * PubJumpUtils.siginMessageByAppid and then open EampWebActivity. A row opens either its own task
 * page or the general to-do list.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.content.Intent;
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
import com.cc.chenzhou.zy.ui.utils.DateUtil;
import com.cc.chenzhou.zy.ui.utils.PubJumpUtils;

import core.eamp.cc.bases.utils.StrUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UnifyTodoViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the rowInfo reference from the latest non-empty bind; only its first two entries are
     * ever displayed.
     */
    private List<Map<String,Object>> newsList = new ArrayList<>();
    private ImageView appIconImageView; //app图标
    private TextView appAllButton; //应用全部按钮
    private TextView appNameView; //应用名称
    private LinearLayout container; //卡片item的容器view
    private Context mContext; //上下文

    public UnifyTodoViewHolder(Context context, View view) {
        super(view);
        this.mContext = context;

        container = (LinearLayout) view.findViewById(R.id.innerView);

        appIconImageView = (ImageView) view.findViewById(R.id.im_head); //应用图标

        appAllButton = (TextView) view.findViewById(R.id.tv_all); //应用全部按钮

        appNameView = (TextView) view.findViewById(R.id.title); //应用名称
    }

    /**
     * 创建viewHolder
     */
    public static UnifyTodoViewHolder createViewHolder(Context context, ViewGroup root, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, root, false);
        return new UnifyTodoViewHolder(context, view);
    }

    /**
     * 数据与控件绑定
     *
     * @param headInfo  卡片头部信息
     * @param rowInfo   卡片行信息
     */
    public void setValue(Map<String, Object> headInfo, List<Map<String,Object>> rowInfo) {

        appIconImageView.setImageResource(R.drawable.icon_pub_uniform);
        appAllButton.setText("全部"); //更多按钮
        appNameView.setText("工作审批");//卡片名称
        // Clears rows from the previous bind so that a recycled holder does not show stale items.
        container.removeAllViews();
        if(null != rowInfo && rowInfo.size() > 0) {
            newsList = rowInfo;
            for (int i = 0; i < newsList.size(); i++) {
                // Only indexes 0 and 1 produce rows, so with five entries the last three are
                // skipped.
                if(i < 2) {
                    container.addView(generateView(newsList.get(i)));
                }else{
                    break;
                }
            }
        } else {
            //设置emptyView
            View emptyView = View.inflate(mContext, R.layout.layout_pub_emptyview, null);
            TextView empytHitTv = (TextView) emptyView.findViewById(R.id.pub_emptyhit);
            empytHitTv.setText("关注代办事项\n了解工作最新动态");
            container.addView(emptyView);
        }

        appAllButton.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                PubJumpUtils.siginMessageByAppid("APP_ID_PLACEHOLDER");
                Intent intent = new Intent(mContext, EampWebActivity.class);
                intent.putExtra("url", "http://ehall.school.example/index-m.html#/untifytodo");
                intent.putExtra("title", "工作审批");
                mContext.startActivity(intent);
            }
        });
    }

    //通过map数据生成模块的view
    private View generateView(final Map<String, Object> rowMap) {
        View uniformItem = View.inflate(mContext, R.layout.item_new_home_uniform, null);
        TextView sourceTv = (TextView) uniformItem.findViewById(R.id.source_tv);
        TextView levelTv = (TextView) uniformItem.findViewById(R.id.level_tv);
        TextView titleTv = (TextView) uniformItem.findViewById(R.id.title_tv);
        TextView dataTv = (TextView) uniformItem.findViewById(R.id.time_tv);
        // The source text comes from proName, or from taskName when proName is blank.
        String sourceStr = "proName";
        if(StrUtils.isBlank(rowMap.get(sourceStr))){
            sourceStr = "taskName";
        }
        sourceTv.setText(StrUtils.o2s(rowMap.get(sourceStr)));
        // The text is white at every urgency level; only the background and the label change.
        levelTv.setTextColor(mContext.getResources().getColor(android.R.color.white));
        // The urgency is compared with String.equals, so only the strings "2" and "1" give 特急 and
        // 紧急. Any other value, including a number or a missing key, gives 一般.
        if("2".equals(rowMap.get("workLevel")) ){
            levelTv.setBackgroundResource(R.drawable.notice_level_most_bg);
            levelTv.setText("特急");
        }else if("1".equals(rowMap.get("workLevel"))) {
            levelTv.setBackgroundResource(R.drawable.notice_level_textview_bg);
            levelTv.setText("紧急");
        }else{
            levelTv.setBackgroundResource(R.drawable.notice_level_normal_bg);
            levelTv.setText("一般");
        }

        // The title comes from title, or from comment when title is blank.
        String titleStr = "title";
        if(StrUtils.isBlank(rowMap.get(titleStr))){
            titleStr = "comment";
        }
        titleTv.setText(StrUtils.o2s(rowMap.get(titleStr)));
        // The time comes from applyTime, or taskTime when applyTime is blank, and it must be a
        // Double for the cast. Any failure in the cast or conversion is printed, and the time text
        // is left as inflated.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            String date ="applyTime";
            if(StrUtils.isBlank(rowMap.get("applyTime"))){
                date = "taskTime";
            }
            String push = sdf.format(DateUtil.double2Date((Double)rowMap.get(date)));
            dataTv.setText(push);

        } catch (Exception e) {
            e.printStackTrace();
        }
        uniformItem.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                PubJumpUtils.siginMessageByAppid("APP_ID_PLACEHOLDER");
                Intent intent = new Intent();
                String toPage = "http://ehall.school.example/index-m.html#";
                // A task page link is built only when all six keys are non-blank. For example,
                // appLink "/a/" with businessKey b, moduleId m, procInstId p, taskId t and workId
                // w appends "/a/b/m/p/t/w" to the base. If any key is blank, the general to-do
                // page opens instead.
                if(!StrUtils.isBlank(rowMap.get("businessKey")) && !StrUtils.isBlank(rowMap.get("moduleId"))
                        && !StrUtils.isBlank(rowMap.get("procInstId")) && !StrUtils.isBlank(rowMap.get("taskId"))
                        && !StrUtils.isBlank(rowMap.get("workId")) && !StrUtils.isBlank(rowMap.get("appLink"))){
                    toPage = toPage + rowMap.get("appLink") + rowMap.get("businessKey") + "/" + rowMap.get("moduleId")
                            + "/" + rowMap.get("procInstId") + "/" + rowMap.get("taskId") + "/" +  rowMap.get("workId");
                }else{
                    toPage = "http://ehall.school.example/index-m.html#/untifytodo";
                }
                intent.setClass(mContext, EampWebActivity.class);
                intent.putExtra("url", toPage);
                intent.putExtra("title", "工作审批");
                mContext.startActivity(intent);
            }
        });
        return uniformItem;
    }
}

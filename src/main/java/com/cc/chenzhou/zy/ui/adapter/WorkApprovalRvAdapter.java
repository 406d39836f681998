/*
 * Lists pending approval items and opens each one in EampWebActivity when tapped. The type passed
 * to the constructor picks the row layout: TYPE_APP inflates item_work_approval and any other
 * value inflates the card layout. setType sets a separate fg_type that only changes the link built
 * on tap. Each row shows the title, the applicant and the process name, plus an urgency badge
 * derived from getWorkLevel.
 */
package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.WorkApprovalBean;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;

import core.eamp.cc.bases.utils.StrUtils;

import java.util.List;

public class WorkApprovalRvAdapter extends RecyclerView.Adapter<WorkApprovalRvAdapter.ViewHolder> {

    public static final int TYPE_CARD = 0;
    public static final int TYPE_APP = 1;


    /*************数据***********/
    private List<WorkApprovalBean.DataBean.ContentsBean> dataList;
    /**
     * Set through setType, not the constructor. A value of 0 builds the plain task link, and any
     * other value inserts "done/" before the keys.
     */
    private int fg_type = 0;

    /**
     * Fixed at construction. It decides the layout for every row, since getItemViewType is not
     * overridden and all rows share one view type.
     */
    private int type = TYPE_CARD;//0--卡片    1--应用
    private Context context;

    public WorkApprovalRvAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Keeps the reference without notifying, so a refresh of the list has to be triggered
     * separately.
     */
    public void setDataList(List<WorkApprovalBean.DataBean.ContentsBean> dataList) {
        this.dataList = dataList;
    }

    public void setType(int fg_type) {
        this.fg_type = fg_type;
    }

    @Override
    public WorkApprovalRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (type == TYPE_APP) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_work_approval, parent, false);
            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        } else {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_work_approval_card, parent, false);
            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(WorkApprovalRvAdapter.ViewHolder holder, int position) {
        final WorkApprovalBean.DataBean.ContentsBean itemBean = dataList.get(position);
        // A null entry is skipped without binding any fields.
        if (itemBean == null) {
            return;
        }

        holder.tvContent.setText(itemBean.getTitle());//标题
        holder.tvFrom.setText(itemBean.getApplyUserName());//来源
        holder.tvType.setText(itemBean.getProName());//类型

        //工作级别
        String level_str = itemBean.getWorkLevel();
        // Level "0" hides the badge, "1" shows an orange 紧急 badge and "2" a red 特急 badge. Any
        // other value clears the text and hides the badge.
        if ("0".equals(level_str)) {
            holder.tvState.setVisibility(View.GONE);
            level_str = "";
        } else if ("1".equals(level_str)) {
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setBackgroundResource(R.drawable.shape_orange_oval_btn);
            level_str = "紧急";
        } else if ("2".equals(level_str)) {
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setBackgroundResource(R.drawable.shape_red_oval_btn);
            level_str = "特急";
        } else {
            holder.tvState.setVisibility(View.GONE);
            level_str = "";
        }
        holder.tvState.setText(level_str);

        //点击跳转
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is built only when all six fields are non-blank. Otherwise h5_url keeps
                // its initial value, and the activity is still started with it.
                String h5_url = "";
                String businessKey = itemBean.getBusinessKey();
                String moduleId = itemBean.getModuleId();
                String procInstId = itemBean.getProcInstId();
                String taskId = itemBean.getTaskId();
                String workId = itemBean.getWorkId();
                String webLink= itemBean.getWebLink();
                if(!StrUtils.isBlank(businessKey)&&!StrUtils.isBlank(moduleId)
                        &&!StrUtils.isBlank(procInstId)&&!StrUtils.isBlank(taskId)
                        &&!StrUtils.isBlank(workId)&&!StrUtils.isBlank(webLink)){
                    if(fg_type == 0){
                        // After the fragment marker, the path is webLink followed by businessKey,
                        // moduleId, procInstId, taskId and workId joined with "/". webLink is
                        // appended as is, so it must supply any separator before businessKey. For
                        // example, webLink "task/" with keys a, b, c, d, e gives "task/a/b/c/d/e",
                        // or "task/done/a/b/c/d/e" when fg_type is non-zero.
                        h5_url = "http://ehall.campus.example/index-m.html#" + webLink + businessKey + "/" + moduleId + "/" + procInstId + "/" + taskId + "/" + workId;
                    }else{
                        //其它类型使用 done/ 链接
                        h5_url = "http://ehall.campus.example/index-m.html#" + webLink + "done/" + businessKey + "/" + moduleId + "/" + procInstId + "/" + taskId + "/" + workId;
                    }
                }

                Intent intent = new Intent();
                intent.setClass(context, EampWebActivity.class);
                Log.e("待办事务",h5_url);

                intent.putExtra("url", h5_url);
                intent.putExtra("title", "待办事务");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows, so onBindViewHolder is only reached after
        // setDataList.
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvContent;
        TextView tvType;
        TextView tvFrom;
        TextView tvState;

        public ViewHolder(View view) {
            super(view);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvType = view.findViewById(R.id.tv_type);
            tvFrom = view.findViewById(R.id.tv_from);
            tvState = view.findViewById(R.id.tv_state);
        }
    }
}

/*
 * Shows at most three to-do cards, each with a title, a process name, an urgency badge and the
 * applicant's name. Tapping a card builds a web address from six TydbCardBean fields. It then
 * opens EampWebActivity with that address under the "url" extra and a fixed title. The list given
 * to the constructor is held by reference, so the caller changes its contents and refreshes the
 * adapter.
 */
package com.cc.chenzhou.zy.ui.adapter.recyclerAdapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.TydbCardBean;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;

import core.eamp.cc.bases.utils.StrUtils;

import java.util.List;

public class TydbListAdapter extends RecyclerView.Adapter<TydbListAdapter.ViewHolder> {

    private Context context;
    private List<TydbCardBean> dataList ;

    public TydbListAdapter(Context context, List<TydbCardBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tydb,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // position is always below getItemCount, which is capped at 3, so only the first three
        // elements are ever read.
        final TydbCardBean tydbCardBean = dataList.get(position);

        // 内容
        holder.tvContent.setText(tydbCardBean.getTitle());
        // 作者
        holder.tv_author.setText(tydbCardBean.getProName());
        // 紧急情况
        String state = "";
        // "0" hides the badge, "1" shows 紧急 on orange, and "2" shows 特急 on red. Any other value
        // gets empty text and hides the badge.
        String level = tydbCardBean.getWorkLevel();
        if("0".equals(level)){
            state = "";
            holder.tv_state.setVisibility(View.GONE);
        }else if("1".equals(level)){
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_state.setBackgroundResource(R.drawable.shape_orange_oval_btn);
            state = "紧急";
        }else if("2".equals(level)){
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_state.setBackgroundResource(R.drawable.shape_red_oval_btn);
            state = "特急";
        }else{
            holder.tv_state.setVisibility(View.GONE);
        }
        holder.tv_state.setText(state);

        // The view with id tv_time receives the applicant's name.
        holder.tv_time.setText(tydbCardBean.getApplyUserName());

        // 跳转
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays empty unless all six fields are non-blank, so a card missing any one of
                // them still opens the web activity, with an empty "url" extra.
                String webLink = "";
                if(
                        !StrUtils.isBlank(tydbCardBean.getBusinessKey())
                                &&!StrUtils.isBlank(tydbCardBean.getModuleId())
                                &&!StrUtils.isBlank(tydbCardBean.getProcInstId())
                                &&!StrUtils.isBlank(tydbCardBean.getTaskId())
                                &&!StrUtils.isBlank(tydbCardBean.getWorkId())
                                &&!StrUtils.isBlank(tydbCardBean.getWebLink())
                ){
                    // The address is a fixed base, then the card's web link fragment with no
                    // separator, then the five ids joined by "/". For example, a fragment "a/" and
                    // ids k, m, p, t, w give base#a/k/m/p/t/w.
                    webLink = "http://office.school.example/index-m.html#" +
                            tydbCardBean.getWebLink()
                            + tydbCardBean.getBusinessKey()+"/"
                            + tydbCardBean.getModuleId()+"/"
                            + tydbCardBean.getProcInstId()+"/"
                            + tydbCardBean.getTaskId()+"/"
                            + tydbCardBean.getWorkId();
                }

                Intent intent = new Intent();
                intent.setClass(context, EampWebActivity.class);
                intent.putExtra("url",webLink);
                intent.putExtra("title","待办事务");
                // Logs the final address, which may be empty, before the activity starts.
                Log.d("待办 URL ："+"",webLink);

                // Starts the activity from the Context passed to the constructor.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {

        int count = 0;

        if(dataList == null ){
            count = 0;
        }else {
            // Caps the row count at three: 5 elements give 3 rows, 2 elements give 2 rows, and an
            // empty list gives 0.
            if(dataList.size()<=3) {
                count = dataList.size();
            }else {
                count = 3;
            }
        }

        return count;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvContent ;
        TextView tv_state ;
        TextView tv_author ;
        TextView tv_time ;

        public ViewHolder(View itemView) {
            super(itemView);

            tvContent = itemView.findViewById(R.id.tv_content);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_author = itemView.findViewById(R.id.tv_author);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}

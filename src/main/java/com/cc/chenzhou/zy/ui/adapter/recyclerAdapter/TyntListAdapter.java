/*
 * Lists notice records, each showing its title and two other record fields. Tapping a row opens
 * NotiDetailActivity with the record's tzggid under the "id" extra. The row count comes from the
 * listNo passed to the constructor rather than from the list's size. onBindViewHolder reads
 * dataList.get(position) for every position below listNo, so listNo must not exceed the list's
 * size.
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
import com.cc.chenzhou.zy.bean.RecordsBean;
import com.cc.chenzhou.zy.ui.activity.work.NotiDetailActivity;

import java.util.List;

public class TyntListAdapter extends RecyclerView.Adapter<TyntListAdapter.ViewHolder> {

    private Context context;
    private List<RecordsBean> dataList ;
    /**
     * Set once in the constructor, and there is no setter, so later changes to the list's size do
     * not change the row count.
     */
    private int mListNo ;

    public TyntListAdapter(Context context, List<RecordsBean> dataList,int listNo) {
        this.context = context;
        this.dataList = dataList;
        this.mListNo = listNo;

        Log.d("getRecordsDataZxb4","");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tynt,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final RecordsBean recordsBean = dataList.get(position);

        // 内容
        holder.tvContent.setText(recordsBean.getBt());
        // The view with id tv_author receives getCjsj, and the view with id tv_time receives
        // getQcdwmc.
        holder.tv_author.setText(recordsBean.getCjsj());

        holder.tv_time.setText(recordsBean.getQcdwmc());

        // 跳转
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recordsBean.getXxlj();

                Intent intent = new Intent();
                intent.setClass(context, NotiDetailActivity.class);
                // The detail screen receives only this id, not the record itself.
                intent.putExtra("id",recordsBean.getTzggid());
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
            // A non-null list yields mListNo rows whatever its actual size; only a null list
            // yields zero.
            count = mListNo;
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

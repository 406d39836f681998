/*
 * Shows the organisation path, one row per level in list order, each ending in an arrow except the
 * last. A tap on any row passes its position to the listener, which decides where to navigate.
 */
package creator.eamp.cc.contact.ui.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.ui.listener.OnClickItemListener;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;

import java.util.ArrayList;

/**
 * 组织机构的导航条（面包屑）：每一级一个名字，点击回调该级的位置
 */
public class C2OrgnaviAdapter extends RecyclerView.Adapter<C2OrgnaviAdapter.NaviHolder> {
    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so changes to it appear after a notify.
     */
    private ArrayList<Contact> datas;
    private OnClickItemListener onClickItemListener;

    public void setBind(Context context, ArrayList<Contact> datas) {
        mContext = context;
        this.datas = datas;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public NaviHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NaviHolder(LayoutInflater.from(mContext).inflate(R.layout.item_org_navi, parent, false));
    }

    @Override
    public void onBindViewHolder(NaviHolder holder, final int position) {
        // Example: levels [Company, Dept, Team] show "Company  >", "Dept  >" and "Team". The last
        // has a disabled TextView, but its row still has a click listener.
        boolean last = position == datas.size() - 1;
        holder.name.setText(datas.get(position).getEmp_name() + (last ? "" : "  >"));
        holder.name.setEnabled(!last);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    // The third argument is always true here.
                    onClickItemListener.onClickItemListener(v, position, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero before setBind, so onCreateViewHolder, which needs mContext, is not reached
        // without it.
        return datas == null ? 0 : datas.size();
    }

    static class NaviHolder extends RecyclerView.ViewHolder {
        TextView name;

        NaviHolder(View view) {
            super(view);
            name = view.findViewById(R.id.org_navi_name);
        }
    }
}

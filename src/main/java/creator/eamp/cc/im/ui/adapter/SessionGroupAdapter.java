/*
 * Shows group chat members as avatar plus name in a RecyclerView. The list is held by reference
 * and swapped with setDataList without a refresh, and a row click reports the row's current
 * adapter position to the optional listener.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;

import java.util.List;

/**
 * 群聊成员：头像与名字，点击报告位置
 */
public class SessionGroupAdapter extends RecyclerView.Adapter<SessionGroupAdapter.MemberHolder> {

    private final Context mContext;
    private List<Contact> dataList;
    private OnItemClickLitener onItemClickLitener;

    public SessionGroupAdapter(Context context, List<Contact> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    public void setDataList(List<Contact> dataList) {
        this.dataList = dataList;
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.onItemClickLitener = listener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.item_member_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MemberHolder holder, int position) {
        Contact contact = dataList.get(position);
        holder.name.setText(contact.getName());
        // Contacts whose emp_sex is "2" get the woman placeholder and all others get the man
        // placeholder; the placeholder shows while the head image loads or when it is missing.
        GlideUtil.getInstance().loadCircleImage(mContext, "2".equals(contact.getEmp_sex()) ? R.drawable.default_contact_woman
                : R.drawable.default_contact_man, contact.getHeadImg(), holder.head);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null)
                    onItemClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid, so onBindViewHolder is never called with a null list.
        return dataList == null ? 0 : dataList.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;

        MemberHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.sign_iv_bottom_headimg);
            name = itemView.findViewById(R.id.sign_name);
        }
    }
}

/*
 * Lists group members in a RecyclerView as a round avatar with the contact name. setDataList only
 * swaps the list reference without refreshing, so new data appears after the caller notifies the
 * adapter.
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
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;

import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ReViewHolder>{

    private List<Contact> imgList;
    private LayoutInflater inflater;
    private Context context;

    /**
     * 构造器
     * @param context
     */
    public MemberListAdapter(Context context){
        // The inflater is built once from the given context and reused for every row.
        this.inflater = LayoutInflater.from(context);
        this.context=context;
    }

    public void setDataList(List<Contact> imgList){

        this.imgList=imgList;

    }

    @Override
    public ReViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.item_member_list,parent,false);
        ReViewHolder reViewHolder=new ReViewHolder(view);
        // Views are looked up here and assigned into the holder, since the holder's constructor
        // sets nothing.
        reViewHolder.ivHeadImg= view.findViewById(R.id.sign_iv_bottom_headimg);
        reViewHolder.signName= view.findViewById(R.id.sign_name);
        return reViewHolder;
    }

    @Override
    public void onBindViewHolder(final ReViewHolder holder, final int position) {
        Contact contact=imgList.get(position);
        holder.signName.setText(contact.getName());
        String imgUrl=StrUtils.o2s(contact.getHeadImg());
        // A sex value of "2" picks the female placeholder; any other value, null included, picks
        // the male one.
        if("2".equals(contact.getEmp_sex())){
            GlideUtil.getInstance().loadCircleImage(context,R.drawable.default_contact_woman,imgUrl,holder.ivHeadImg);
        }else {
            GlideUtil.getInstance().loadCircleImage(context,R.drawable.default_contact_man,imgUrl,holder.ivHeadImg);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before setDataList is called, counts as empty.
        return imgList !=null ? imgList.size() :0;
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the item id.
        return position;
    }

    public static class ReViewHolder extends RecyclerView.ViewHolder{

        ImageView ivHeadImg;
        TextView signName;

        public ReViewHolder(View itemView) {
            super(itemView);

        }
    }

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }
}

/*
 * Shows the selected contacts in a RecyclerView, in the insertion order of the map the caller
 * passes. A tap only reports the contact and its position to the listener. Removing the contact
 * from the map and passing the map again is left to the caller.
 */
package creator.eamp.cc.contact.ui.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 已选联系人横条：按选中的先后排列，点击一个即把它移出
 */
public class C2MultSelectUsesAdapter extends RecyclerView.Adapter<C2MultSelectUsesAdapter.ChoosedHolder> {
    private Context mContext;
    /**
     * A snapshot of the selection; later changes to the caller's map do not show until setData is
     * called again.
     */
    private List<Contact> datas = new ArrayList<>();
    private OnChooesedClickItemListener onChooesedClickItemListener;

    public C2MultSelectUsesAdapter(Context context) {
        mContext = context;
    }

    public void setData(LinkedHashMap<String, Contact> choosed) {
        // Copies the values in the map's iteration order, which for a LinkedHashMap is insertion
        // order; null gives an empty list. The adapter is not notified, so the caller must call a
        // notify method afterwards.
        datas = choosed == null ? new ArrayList<Contact>() : new ArrayList<>(choosed.values());
    }

    public void setOnChooesedClickItemListener(OnChooesedClickItemListener onChooesedClickItemListener) {
        this.onChooesedClickItemListener = onChooesedClickItemListener;
    }

    @Override
    public ChoosedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent supplies the layout params and RecyclerView attaches
        // the view itself.
        return new ChoosedHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choosed_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ChoosedHolder holder, final int position) {
        final Contact contact = datas.get(position);
        holder.name.setText(contact.getEmp_name());
        // Sex "2" picks the woman placeholder; any other value picks the man placeholder.
        GlideUtil.getInstance().loadCircleImage(mContext, "2".equals(contact.getEmp_sex()) ? R.drawable.default_contact_woman : R.drawable.default_contact_man,
                contact.getEmp_head_img(), holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChooesedClickItemListener != null) {
                    // pos is the position from this bind, so it matches the list only until the
                    // data changes and the row is bound again.
                    onChooesedClickItemListener.onClickMoveItemListener(contact, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ChoosedHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ChoosedHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.choosed_user_icon);
            name = view.findViewById(R.id.choosed_user_name);
        }
    }

    public interface OnChooesedClickItemListener {
        void onClickMoveItemListener(Contact contact, int pos);
    }
}

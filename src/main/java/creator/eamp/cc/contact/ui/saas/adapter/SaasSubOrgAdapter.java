/*
 * Binds one organization level into rows of the shared contact layout: session entries,
 * sub-organizations with their member count, and users labelled as administrator or ordinary
 * member. Selection state lives in two static LinkedHashMaps keyed by emp_pk_id, shared by every
 * instance and also read by SaasAllContactAdapter. One map holds the contacts the user picked, in
 * pick order; the other holds contacts shown as picked but locked. setBind must run before rows
 * are created. A tap reports the position and checkbox state to the OnClickItemListener and leaves
 * the maps untouched.
 */
package creator.eamp.cc.contact.ui.saas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;

import java.util.LinkedHashMap;
import java.util.List;

public class SaasSubOrgAdapter extends RecyclerView.Adapter<SaasSubOrgAdapter.ContactPepoleItemHolder> {
    /**
     * View-type codes returned for user rows. onCreateViewHolder inflates the same layout whatever
     * type it receives.
     */
    public static final int IS_USER_MANGER = 10001;
    public static final int IS_USER_NORMAL = 10000;
    private List<Contact> datas;
    private OnClickItemListener onClickItemListener;
    private LayoutInflater inflater;
    private Context mContext;
    private boolean isChoose;
    /**
     * Null until it is set or first added to. Because it is static, its contents outlive any
     * single adapter or list.
     */
    private static LinkedHashMap<String, Contact> choosedOrderContact;
    /**
     * Contacts shown checked but disabled. It is consulted only for keys that are not already in
     * the chosen map.
     */
    private static LinkedHashMap<String, Contact> controlChoosedContact;

    @Override
    public int getItemViewType(int position) {
        Contact contactEntity = getItem(position);
        // Only user rows whose emp_id differs from DE.getUserId() get a custom type. For example,
        // isManager "1" yields 10001 and anything else yields 10000. The signed-in user,
        // organizations, sessions and the null item returned for an empty list all fall back to
        // the default type.
        if (contactEntity != null && contactEntity.isUser() && !contactEntity.getEmp_id().equals(DE.getUserId())) {
            boolean isMange = "1".equals(StrUtils.o2s(contactEntity.getValue("isManager")));
            return isMange ? IS_USER_MANGER : IS_USER_NORMAL;
        }
        return super.getItemViewType(position);
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * Changing this does not refresh bound rows by itself.
     */
    public void setChooseMode(boolean chooseMode) {
        isChoose = chooseMode;
    }

    public static LinkedHashMap<String, Contact> getChoosedContactPKId() {
        // When no map is set, a fresh empty map is returned and not stored, so entries put into it
        // are lost. addChoosedContactPKId creates the shared map instead.
        return choosedOrderContact == null ? new LinkedHashMap<>() : choosedOrderContact;
    }

    public static LinkedHashMap<String, Contact> getControlChoosedContact() {
        return controlChoosedContact == null ? new LinkedHashMap<>() : controlChoosedContact;
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it show on the next
     * bind.
     */
    public static void setControlChoosedContact(LinkedHashMap<String, Contact> controlChoosedContact) {
        SaasSubOrgAdapter.controlChoosedContact = controlChoosedContact;
    }

    public static void setChoosedContactPKId(LinkedHashMap<String, Contact> choosedContactPKId) {
        SaasSubOrgAdapter.choosedOrderContact = choosedContactPKId;
    }

    public static void addChoosedContactPKId(Contact contact, boolean add) {
        if (choosedOrderContact == null) {
            choosedOrderContact = new LinkedHashMap<>();
        }
        // Keyed by emp_pk_id, so adding the same contact twice keeps one entry at its first
        // position, and removing an absent contact does nothing.
        if (add) {
            choosedOrderContact.put(contact.getEmp_pk_id(), contact);
        } else {
            choosedOrderContact.remove(contact.getEmp_pk_id());
        }
    }

    public void setBind(Context context, List<Contact> contactEntities) {
        mContext = context;
        datas = contactEntities;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the list reference without notifying, so the caller must refresh the adapter.
     */
    public void setContactData(List<Contact> datas) {
        this.datas = datas;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public ContactPepoleItemHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new ContactPepoleItemHolder(inflater.inflate(R.layout.item_main_contacts_comm, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ContactPepoleItemHolder holder, final int position) {
        Contact contactEntity = datas.get(position);
        holder.name.setText(contactEntity.getEmp_name());
        // The session check comes before the user check. Session rows get an organization
        // placeholder, no checkbox and no subtitle, and the subtitle keeps its space because it is
        // INVISIBLE rather than GONE.
        if (contactEntity.isSession()) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_org, contactEntity.getHeadImg(), holder.icon);
            holder.checkBox.setVisibility(View.GONE);
            holder.other.setVisibility(View.INVISIBLE);
        } else if (!contactEntity.isUser()) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.icon_default_organization, contactEntity.getHeadImg(), holder.icon);
            holder.checkBox.setVisibility(View.GONE);
            //  部门信息
            if (StrUtils.isBlank(contactEntity.getValue("count")) || "0".equals(StrUtils.o2s(contactEntity.getValue("count")))) {
                holder.other.setVisibility(View.INVISIBLE);
            } else {
                holder.other.setVisibility(View.VISIBLE);
                holder.other.setText(StrUtils.o2s(contactEntity.getValue("count")) + "人");
            }
        } else {
            //  联系人
            if ("2".equals(contactEntity.getEmp_sex())) {
                GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, contactEntity.getHeadImg(), holder.icon);
            } else {
                GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, contactEntity.getHeadImg(), holder.icon);
            }
            // Only user rows can show a checkbox, and only in choose mode.
            holder.checkBox.setVisibility(isChoose ? View.VISIBLE : View.GONE);
            if ("1".equals(StrUtils.o2s(contactEntity.getValue("isManager")))) {
                holder.other.setVisibility(View.VISIBLE);
                holder.other.setText("管理员");
            } else {
                holder.other.setVisibility(View.VISIBLE);
                holder.other.setText("普通成员");
            }
            if (isChoose()) {
                // Check states are written only once the chosen map exists, either through its
                // setter or through addChoosedContactPKId. Before that, the checkbox is left as it
                // was.
                if (choosedOrderContact != null) {
                    if (choosedOrderContact.containsKey(contactEntity.getEmp_pk_id())) {
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setEnabled(true);
                        holder.itemView.setBackgroundResource(R.drawable.item_press_selector);
                    } else {
                        // Reached only for contacts not in the chosen map. Locked contacts appear
                        // checked and disabled, with the selected background.
                        if (controlChoosedContact != null && controlChoosedContact.containsKey(contactEntity.getEmp_pk_id())) {
                            holder.checkBox.setChecked(true);
                            holder.checkBox.setEnabled(false);
                            holder.itemView.setBackgroundResource(R.color.item_selected);
                        } else {
                            holder.checkBox.setChecked(false);
                            holder.checkBox.setEnabled(true);
                            holder.itemView.setBackgroundResource(R.drawable.item_press_selector);
                        }
                    }
                }
            }
        }
        // The initials header belongs to the shared layout but is hidden on every row here.
        holder.contactInitals.setVisibility(View.GONE);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onClickItemListener(v, position, holder.checkBox.isChecked());
                }
            }
        };
        // Passes the position captured at this bind and the checkbox's current state. The adapter
        // does not change either map on a tap.
        holder.itemView.setOnClickListener(clickListener);
    }

    class ContactPepoleItemHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView name, iconText, other;
        TextView contactInitals;
        CheckBox checkBox;

        public ContactPepoleItemHolder(View view) {
            super(view);
            name = view.findViewById(R.id.contacts_name);
            other = view.findViewById(R.id.contacts_other);
            checkBox = view.findViewById(R.id.contacts_cb);
            icon = view.findViewById(R.id.contacts_icon_head);
            iconText = view.findViewById(R.id.text_contacts_icon_head);
            layout = view.findViewById(R.id.layout_head_icons);
            contactInitals = view.findViewById(R.id.contact_initials);
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Returns null for a missing or empty list, which is the case getItemViewType handles. Any
     * other position indexes the list directly.
     */
    public Contact getItem(int section) {
        if (datas == null || datas.size() <= 0)
            return null;
        return datas.get(section);
    }
}

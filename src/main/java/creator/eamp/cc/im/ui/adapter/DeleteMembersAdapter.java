/*
 * Shows contacts in a RecyclerView with name, department and a round avatar, and lets rows whose
 * contact is a user be toggled with a checkbox. setBind must be called before the list is laid
 * out, since it supplies the inflater that onCreateViewHolder uses. A click flips the contact's
 * isSelected flag, updates the checkbox, then notifies the registered listener;
 * getPositionForSection maps an index letter to the first matching row.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;

import java.util.List;

/**
 * 联系人列表
 */
public class DeleteMembersAdapter extends RecyclerView.Adapter<DeleteMembersAdapter.ContactPepoleItemHolder> {

	private LayoutInflater inflater;
	private Context mContext;
	private List<Contact> datas;
	private OnClickItemListener onClickItemListener;

	/**
	 * Keeps the caller's list reference, so selection flags are written into those same Contact
	 * objects and the caller can read them back.
	 */
	public void setBind(Context context, List<Contact> datas) {
		this.mContext=context;
		this.datas=datas;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置点击事件
	 *
	 * @param onClickItemListener
	 */
	public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
		this.onClickItemListener = onClickItemListener;
	}

	@Override
	public ContactPepoleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ContactPepoleItemHolder(inflater.inflate(R.layout.item_main_contacts_comm, parent, false));
	}

	@Override
	public void onBindViewHolder(final ContactPepoleItemHolder holder, final int position) {
		Contact contact=datas.get(position);
		holder.name.setText(contact.getEmp_name());
		// A sex value of "2" picks the female placeholder; any other value, null included, picks
		// the male one.
		if("2".equals(contact.getEmp_sex())){
			GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_woman,contact.getHeadImg(),holder.icon);
		}else {
			GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_man,contact.getHeadImg(),holder.icon);
		}

		// The letter header from the shared row layout is always hidden in this list.
		holder.contactInitals.setVisibility(View.GONE);
		holder.other.setText(StrUtils.o2s(contact.getEmp_dept()));

		// Shared by the row and the checkbox so both toggle the same way; the listener is told of
		// every click after any flag change, including clicks on non-user rows.
		View.OnClickListener clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(datas.get(position).isUser()){
					datas.get(position).isSelected= !datas.get(position).isSelected;
					if(holder.checkBox!=null){
						holder.checkBox.setChecked(datas.get(position).isSelected);
					}
				}
				if(onClickItemListener!=null){
					onClickItemListener.onClickItemListener(view,position,true);
				}
			}
		};
		holder.itemView.setOnClickListener(clickListener);

		// Only user rows show the checkbox; other rows have its listener cleared so a recycled
		// holder does not keep one from a previous binding.
		if(datas.get(position).isUser()){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(datas.get(position).isSelected);
			holder.checkBox.setOnClickListener(clickListener);
		}else {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setOnClickListener(null);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return datas == null ? 0 : datas.size();
	}

	/**
	 * 获取条目
	 *
	 * @param position
	 * @return
	 */
	public Contact getItem(int position) {
		// A null or empty list gives null; an out-of-range position on a non-empty list still
		// throws.
		if (datas != null && datas.size() > 0) {
			return datas.get(position);
		}
		return null;
	}

	/**
	 * 根据分类首字母获取其第一次出现的位置
	 */
	public int getPositionForSection(char section) {
		// The star section always maps to the top of the list.
		if(section == "★".charAt(0)){
			return 0;
		}
		for (int i = 0; i < getItemCount(); i++) {
			// Compared in upper case, e.g. sort letters "abc" match section 'A'; needs non-empty
			// sortLetters, and -1 means no row starts with the letter.
			if (datas.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Looks up each row view once when the holder is created, so binding only sets values.
	 */
	class ContactPepoleItemHolder extends RecyclerView.ViewHolder {

		TextView name;
		TextView other;
		CheckBox checkBox;
		ImageView icon;
		TextView iconText;
		LinearLayout layout;
		TextView contactInitals;

		public ContactPepoleItemHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.contacts_name);
			other = itemView.findViewById(R.id.contacts_other);
			checkBox = itemView.findViewById(R.id.contacts_cb);
			icon = itemView.findViewById(R.id.contacts_icon_head);
			iconText = itemView.findViewById(R.id.text_contacts_icon_head);
			layout = itemView.findViewById(R.id.layout_head_icons);
			contactInitals = (TextView) itemView.findViewById(R.id.contact_initials);
		}
	}

}

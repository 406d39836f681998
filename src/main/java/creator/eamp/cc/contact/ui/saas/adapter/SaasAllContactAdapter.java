/*
 * Binds a flat, letter-sorted list of Contact entries into rows of the shared contact layout. It
 * shows a letter header above the first row of each group, and a single header above row 0 for the
 * frequent-contacts group. setBind must run before any row is created, because it supplies the
 * context and the inflater. In choose mode each checkbox reflects the two static selection maps
 * kept by SaasSubOrgAdapter, and a row tap is passed to the OnClickItemListener with the position
 * and the checkbox state.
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

import core.eamp.cc.bases.ui.listener.OnClickItemListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.R;
import creator.eamp.cc.contact.db.entity.Contact;

import java.util.List;

public class SaasAllContactAdapter extends RecyclerView.Adapter<SaasAllContactAdapter.ContactPepoleItemHolder>{

	private List<Contact> datas;
	private OnClickItemListener onClickItemListener;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Defaults to false. Changing it does not refresh rows by itself, so bound rows keep their
	 * checkbox visibility until they are rebound.
	 */
	private boolean isChooseMode = false;

	public boolean isChooseMode() {
		return isChooseMode;
	}

	public void setChooseMode(boolean chooseMode) {
		isChooseMode = chooseMode;
	}

	public void setBind(Context context, List<Contact> contactEntities) {
		mContext = context;
		datas = contactEntities;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only swaps the list reference and sends no change notification, so the caller must refresh
	 * the adapter.
	 */
	public void setDatas(List<Contact> contactEntities) {
		datas = contactEntities;
	}

	public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
		this.onClickItemListener = onClickItemListener;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	@Override
	public ContactPepoleItemHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return new ContactPepoleItemHolder(inflater.inflate(R.layout.item_main_contacts_comm, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(ContactPepoleItemHolder holder, final int postion) {
		Contact contactEntity = datas.get(postion);
		holder.name.setText(contactEntity.getEmp_name());
		if ("2".equals(contactEntity.getEmp_sex())) {
			GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, contactEntity.getHeadImg(), holder.icon);
		} else {
			GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, contactEntity.getHeadImg(), holder.icon);
		}
		// Rows with a blank sort key never show a header. The frequent-contacts header appears
		// only at position 0, so that group has to sit at the top of the list for its header to
		// show.
		if (StrUtils.isBlank(datas.get(postion).getSortLetters())) {
			holder.contactInitals.setVisibility(View.GONE);
		} else {
			if ("常用联系人".equals(datas.get(postion).getSortLetters())) {
				if (postion == 0) {
					holder.contactInitals.setVisibility(View.VISIBLE);
					holder.contactInitals.setText(datas.get(postion).getSortLetters());
				} else {
					holder.contactInitals.setVisibility(View.GONE);
				}
			} else {
				// 如果当前位置等于该分类首字母的位置，则认为是第一次出现
				if (postion == getPositionForSection(datas.get(postion).getSortLetters().charAt(0))) {
					holder.contactInitals.setVisibility(View.VISIBLE);
					holder.contactInitals.setText(datas.get(postion).getSortLetters());
				} else {
					holder.contactInitals.setVisibility(View.GONE);
				}
			}
		}

		holder.other.setText(StrUtils.o2s(contactEntity.getEmp_dept()));
		holder.checkBox.setVisibility(isChooseMode ? View.VISIBLE : View.GONE);
		//处理已选人员与待选人员
		if (isChooseMode()) {
			// The chosen map is checked first, so a contact present in both maps stays enabled.
			// Only contacts found solely in the control map appear checked but disabled.
			if (SaasSubOrgAdapter.getChoosedContactPKId().containsKey(contactEntity.getEmp_pk_id())) {
				//已选人员选中、可点击
				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(true);
				holder.itemView.setBackgroundResource(R.drawable.item_press_selector);
			} else if (SaasSubOrgAdapter.getControlChoosedContact().containsKey(contactEntity.getEmp_pk_id())) {
				//被勾选人员选中、不可点击
				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(false);
				holder.itemView.setBackgroundResource(R.color.item_selected);
			} else {
				//待选人员不选中、可点击
				holder.checkBox.setChecked(false);
				holder.checkBox.setEnabled(true);
				holder.itemView.setBackgroundResource(R.drawable.item_press_selector);
			}
		}
		// The listener receives the position captured at this bind and the checkbox's current
		// state. The adapter changes no selection itself on a tap.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickItemListener != null) {
					onClickItemListener.onClickItemListener(v, postion, holder.checkBox.isChecked());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}

	/**
	 * Returns null for a missing or empty list, and otherwise indexes the list directly.
	 */
	public Contact getItem(int section) {
		if (datas == null || datas.size() <= 0)
			return null;
		return datas.get(section);
	}

	/**
	 * 根据首字母获取当前首字母的位置
	 *
	 * @param letter 首字母
	 * @return 位置
	 */
	public int getPositionForSection(char letter) {
		// '★' maps straight to row 0 without a scan. Otherwise the loop compares the upper-cased
		// first character of each row's sort key with letter and returns the first match, or -1 if
		// none matches, so the cost grows with the list length.
		if (letter == '★') {
			return 0;
		}
		for (int i = 0; i < getItemCount(); i++) {
			if (datas.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Looks up the row's child views once per inflated row, so binding does not repeat the
	 * lookups.
	 */
	public class ContactPepoleItemHolder extends RecyclerView.ViewHolder {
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
}

/*
 * Binds sign-in records, each a string-keyed map, to rows of a classic list view. setDataList
 * swaps in the records, and getView fills one item_sign_history row per position with the position
 * label, the time cut to hours and minutes, and the address, reusing a recycled row when one is
 * passed in.
 */
package creator.eamp.cc.sign.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.sign.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SignHistoryAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Map<String, Object>> signDetail = new ArrayList<Map<String,Object>>();
	private Context mContext;
	public SignHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	/**
	 * Keeps the caller's list as is and does not notify; the caller must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	public void setDataList(List<Map<String, Object>> signDetail){
		this.signDetail = signDetail;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown before data is set.
		return signDetail!=null ? signDetail.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return signDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		if (converView == null) {
			converView = inflater.inflate(R.layout.item_sign_history, null);
		} 
		// The variable named time holds the title view and gets the position label, while title
		// holds the time view and gets the formatted time.
		TextView time = (TextView)converView.findViewById(R.id.sign_history_title);
		TextView addr = (TextView)converView.findViewById(R.id.sign_history_addr);
		TextView title = (TextView)converView.findViewById(R.id.sign_history_time);
		// A missing or null signinPosition falls back to the sign_plot string.
		String signType = StrUtils.o2s(signDetail.get(position).get("signinPosition") == null? mContext.getString(R.string.sign_plot):signDetail.get(position).get("signinPosition"));
		time.setText(signType);
		// createTime must be a yyyyMMddHHmmss string; one ending in 083000 is shown as 08:30.
		title.setText(getFormatDateString(StrUtils.o2s(signDetail.get(position).get("createTime")), "yyyyMMddHHmmss", "HH:mm"));
		addr.setText(StrUtils.o2s(signDetail.get(position).get("signinAddress")));
        return converView;
	}

	
	/**
	 * Parses valueStr with the pattern fromPattern and formats it again with toPattern. A parse
	 * failure is only printed, not rethrown.
	 */
	public String getFormatDateString(String valueStr,String fromPattern,String toPattern) {
		SimpleDateFormat format = new SimpleDateFormat(fromPattern);
		SimpleDateFormat format2 = new SimpleDateFormat(toPattern);
		Date date = null;
		try {
			date = format.parse(valueStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A value that does not parse, such as a shorter string, leaves date null and yields an
		// empty string instead of an exception.
		return date != null ? format2.format(date) : "";
	}
}

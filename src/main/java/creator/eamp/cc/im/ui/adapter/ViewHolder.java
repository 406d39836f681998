/*
 * Serves as the base holder for chat message cells. Subclasses override setMessage, call super
 * first so the shared time label gets filled, then fill their own views. getView finds views once
 * per id and caches them, and the fluent setters build on it. The contact is set separately from
 * the message, so subclasses must not assume it is present.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.utils.DateUtil;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.moudle.Message;

/**
 * 聊天气泡格子的基类：按 id 缓存子视图，并写上消息时间（message_timestmap_top）
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    protected Context mContext;
    protected View mConvertView;
    protected Message message;
    private Contact contact;
    /**
     * Caches views by id so repeated binds skip findViewById; an id that is not found is cached as
     * null and looked up again next time.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.mConvertView = itemView;
    }

    public void setMessage(Message message) {
        this.message = message;
        View time = getView(R.id.message_timestmap_top);
        // The time is written only when the layout has a TextView with that id, so cells without a
        // time label still bind.
        if (time instanceof TextView && message != null) {
            ((TextView) time).setText(DateUtil.getMessageTimestamp(mContext, message.getTimestamp()));
        }
    }

    public Message getMessage() {
        return message;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        // The id must exist in the layout; a missing view throws NullPointerException here.
        tv.setText(text);
        return this;
    }

    /**
     * @param gone true 时隐藏（GONE），否则显示
     */
    public ViewHolder setGoneOrVi(int viewId, boolean gone) {
        getView(viewId).setVisibility(gone ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * @param visible true 时显示，否则 INVISIBLE
     */
    public ViewHolder setVisibleOrIn(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public View getConvertView() {
        return mConvertView;
    }
}

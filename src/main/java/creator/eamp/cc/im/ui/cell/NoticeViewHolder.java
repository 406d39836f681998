/*
 * Binds a notice message into its list cell. The static factory inflates the given layout without
 * attaching it to the parent, and setMessage fills in a fixed title plus the message's text value.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;

/**
 * 会话里发布的通知（notice：text）
 */
public class NoticeViewHolder extends ViewHolder {

    public NoticeViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static NoticeViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new NoticeViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        setText(R.id.notice_title, "通知");
        // o2s turns the stored text value into the string shown, so the body is whatever the
        // message holds under text.
        setText(R.id.notice_content, StrUtils.o2s(message.getValue("text")));
    }
}

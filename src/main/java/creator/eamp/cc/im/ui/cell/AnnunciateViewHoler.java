/*
 * Renders an announcement from its "title" and "text" content values. A blank title falls back to
 * the default label "公告".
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
 * 公告（annunciate：title、text），与通知同一布局
 */
public class AnnunciateViewHoler extends ViewHolder {

    public AnnunciateViewHoler(Context context, View itemView) {
        super(context, itemView);
    }

    public static AnnunciateViewHoler createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new AnnunciateViewHoler(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        String title = StrUtils.o2s(message.getValue("title"));
        setText(R.id.notice_title, StrUtils.isBlank(title) ? "公告" : title);
        setText(R.id.notice_content, StrUtils.o2s(message.getValue("text")));
    }
}

/*
 * Renders a card message. The header starts as the content "text", and the first attachment, when
 * present, can replace it with its own title and supplies the body text.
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

import java.util.List;
import java.util.Map;

/**
 * 应用消息卡片（card：text 与 attachments[0] 的 title、text）；点击由聊天界面打开其链接
 */
public class ApplyMessageViewHolder extends ViewHolder {

    public ApplyMessageViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static ApplyMessageViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new ApplyMessageViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        String title = StrUtils.o2s(message.getValue("text"));
        String text = "";
        // A missing, non-list or empty attachments value leaves the body empty and the header as
        // "text".
        if (message.getValue("attachments") instanceof List && !((List) message.getValue("attachments")).isEmpty()) {
            // The first element is cast to Map, so any other element type throws
            // ClassCastException.
            Map attachment = (Map) ((List) message.getValue("attachments")).get(0);
            // Only a non-blank attachment title replaces the message text as header.
            title = StrUtils.isBlank(attachment.get("title")) ? title : StrUtils.o2s(attachment.get("title"));
            text = StrUtils.o2s(attachment.get("text"));
        }
        setText(R.id.apply_title, title);
        setText(R.id.apply_content, text);
    }
}

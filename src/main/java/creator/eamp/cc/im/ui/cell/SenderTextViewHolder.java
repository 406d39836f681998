/*
 * Renders a text message sent by the local user and, when the text is a URL, a link preview.
 * setMessage converts emoji, shows the text with icons, loads the avatar and, for a URL, shows the
 * preview area and asks the UrltxtParseLoader to load it with this holder as the ListItem
 * callback. bindData then replaces the main text with the fetched title and shows the description.
 * onLoadFail hides the preview area again.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.ui.adapter.asyncItemLoader.UrltxtParseLoader;
import creator.eamp.cc.im.utils.TextUtil;
import creator.eamp.cc.im.utils.cellayncloader.ListItem;
import creator.eamp.cc.im.utils.emoji.EmojiParser;

import java.util.Map;

/**
 * 我方发送文本视图渲染
 */

public class SenderTextViewHolder extends ViewHolder implements ListItem<Map> {
    public SenderTextViewHolder(Context mContext, View mConvertView) {
        super(mContext, mConvertView);
    }

    public static SenderTextViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SenderTextViewHolder holder = new SenderTextViewHolder(context, mConvertView);
        return holder;
    }

    /**
     * This overload does all the text and URL handling; posi and loader are only used for the link
     * preview.
     */
    public void setMessage(Message message, int posi, UrltxtParseLoader loader) {
        super.setMessage(message);

        TextView textView = (TextView) getView(R.id.message_content_right);
        // The demojized string, not the raw content, is what the URL check and the loader below
        // receive.
        String str = EmojiParser.demojizedText(StrUtils.o2s(message.getContent().get("text")));
        textView.setText(TextUtil.generIcon(mContext, str,0.5));

        String imgUrl = "";
        if (null != getContact()) {
            imgUrl = getContact().getEmp_head_img();
        }

        ImageView view = (ImageView) getView(R.id.img_con_right);
        if (getContact() != null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, imgUrl, view);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, imgUrl, view);
        }

        // The preview area is shown for a URL and set to gone otherwise, so a reused holder does
        // not keep an earlier message's preview.
        getView(R.id.message_text_right_url_parser).setVisibility(
                StrUtils.isUrl(str) ? View.VISIBLE : View.GONE);

        // The loader receives the string, the list position, this holder as the ListItem callback
        // and the string again.
        if (StrUtils.isUrl(str))
            loader.load(str, posi, this, str);

        setVisibleOrIn(R.id.img_icon_right_send_flag,"msg_send_state_fail".equals(message.getSendState()));
        setVisibleOrIn(R.id.message_sender_state_bar,"msg_send_state_ing".equals(message.getSendState()));

        view.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent();
                intent.setClassName(mContext, IMConfig.ContactDetialActivity);
                // getMessage() is evaluated at click time, so the sender id belongs to the message
                // bound last.
                intent.putExtra("userId", getMessage().getSenderId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Expects a map whose "data" entry is itself a map holding title and description; without
     * "data" the next lookup fails on null.
     */
    @Override
    public void bindData(Map datas) {
        /*
         * 结构 {"data": {"title":..., "description":...}}
         */
        datas = (Map) datas.get("data");
        String title = StrUtils.o2s(datas.get("title"));
        String desc = StrUtils.o2s(datas.get("description"));
        TextView titleTx = (TextView) getView(R.id.message_content_right);
        TextView descTx = (TextView) getView(R.id.message_content_sub_right);

        // The title overwrites the message text in the same view; for example title "Home" shows
        // "[链接] Home". A blank description hides the sub-line.
        titleTx.setText("[链接] " + title);
        descTx.setVisibility(StrUtils.isBlank(desc) ? View.GONE : View.VISIBLE);
        descTx.setText(desc);
    }

    @Override
    public void onLoadFail() {
        // Only the preview area is hidden; the text already set in setMessage stays.
        getView(R.id.message_text_right_url_parser).setVisibility(View.GONE);
    }

}

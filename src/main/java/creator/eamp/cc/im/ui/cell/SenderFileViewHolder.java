/*
 * Binds a file message sent by the current user. The title shows a bold, underlined file label
 * followed by the file name, and the size line shows the formatted byte count. The icon is picked
 * by the file's suffix, and the avatar and send-state indicators are set from the message. All of
 * this happens in setMessage after the superclass call.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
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
import creator.eamp.cc.im.utils.TextUtil;

public class SenderFileViewHolder extends ViewHolder {

    public SenderFileViewHolder(Context context, View mConvertView) {
        super(context, mConvertView);
    }

    public static SenderFileViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SenderFileViewHolder holder = new SenderFileViewHolder(context, itemView);
        return holder;
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);

        TextView setMsgTitle = (TextView) (getView(R.id.message_text_title));

        String fileName = StrUtils.o2s(message.getContent().get("fileName"));
        // Spans 0 to 4 cover exactly the four characters of the bracketed label, leaving the space
        // and the file name unstyled.
        SpannableString msp = new SpannableString("[文件] " + fileName);
        msp.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMsgTitle.setText(msp);


        TextView fileTv = (TextView) getView(R.id.message_content_right);
        // fileSize must be numeric text: Double.valueOf throws NumberFormatException on a blank or
        // non-numeric value. The parsed number is then formatted by StrUtils.getFormatSize.
        String fileSizes = StrUtils.o2s(message.getContent().get("fileSize"));
        Double fileSize = Double.valueOf(fileSizes);
        fileSizes = StrUtils.getFormatSize(fileSize);

        fileTv.setText(fileSizes);

        ImageView file_icon = (ImageView) getView(R.id.file_icon_img);
        // The icon resource is chosen from the file name's suffix.
        int icon = TextUtil.getAttachIconBySuffix(fileName);
        file_icon.setImageResource(icon);

        String headUrl = "";
        // The avatar uses the contact's emp_head_img; an emp_sex of "2" picks the female default,
        // otherwise the male one.
        if (getContact() != null) {
            headUrl = getContact().getEmp_head_img();
        }
        ImageView imageView = (ImageView) getView(R.id.img_con_right);
        if (getContact() != null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, headUrl, imageView);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, headUrl, imageView);
        }
        // Tapping the avatar always opens contact details for the sender id, with no session
        // lookup.
        imageView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent();
                intent.setClassName(mContext, IMConfig.ContactDetialActivity);
                intent.putExtra("userId", message.getSenderId());
                mContext.startActivity(intent);
            }
        });

        // Both indicators are recomputed on every bind, so a recycled row never keeps the previous
        // message's state. The fail icon shows only for msg_send_state_fail and the progress bar
        // only for msg_send_state_ing.
        setVisibleOrIn(R.id.img_icon_right_send_flag, "msg_send_state_fail".equals(message.getSendState()));
        setVisibleOrIn(R.id.message_sender_state_bar, "msg_send_state_ing".equals(message.getSendState()));
    }

}

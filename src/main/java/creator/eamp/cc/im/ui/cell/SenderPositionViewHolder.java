/*
 * Binds a location message sent by the current user. The address from the message content fills
 * the bubble, and the user's own avatar and the send-state indicators are updated. Tapping the row
 * opens ShowPositionActivity with the stored coordinates. Everything is set in setMessage after
 * the superclass call.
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
import creator.eamp.cc.im.ui.controller.ShowPositionActivity;
import creator.eamp.cc.im.utils.TextUtil;

public class SenderPositionViewHolder extends ViewHolder {

    public SenderPositionViewHolder(Context context, View mConvertView) {
        super(context, mConvertView);
    }

    public static SenderPositionViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SenderPositionViewHolder holder = new SenderPositionViewHolder(context, itemView);
        return holder;
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        TextView geotext = (TextView) (getView(R.id.message_content_right));
        // The address comes from the content map, is converted by StrUtils.o2s and is passed
        // through TextUtil.generIcon with 0.5.
        geotext.setText(TextUtil.generIcon(mContext,
                StrUtils.o2s(message.getContent().get("address")), 0.5));

        String headUrl = "";
        // The avatar comes from the contact's emp_head_img; an emp_sex of "2" picks the female
        // default, otherwise the male one. Tapping it opens contact details for the sender id.
        if (getContact() != null) {
            headUrl = getContact().getEmp_head_img();
        }
        ImageView imageView = (ImageView) getView(R.id.img_con_right);
        if (getContact() != null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, headUrl, imageView);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, headUrl, imageView);
        }
        imageView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent();
                intent.setClassName(mContext, IMConfig.ContactDetialActivity);
                intent.putExtra("userId", message.getSenderId());
                mContext.startActivity(intent);
            }
        });

        // Reset on every bind: the fail icon shows only for msg_send_state_fail, the progress bar
        // only for msg_send_state_ing.
        setVisibleOrIn(R.id.img_icon_right_send_flag, "msg_send_state_fail".equals(message.getSendState()));
        setVisibleOrIn(R.id.message_sender_state_bar, "msg_send_state_ing".equals(message.getSendState()));

        // A row click passes longitude, latitude, maptype and address as strings, without the type
        // extra the received holder adds. FLAG_ACTIVITY_NEW_TASK allows starting from a
        // non-Activity context.
        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowPositionActivity.class);
                intent.putExtra("longitude", StrUtils.o2s(message.getValue("longitude")));
                intent.putExtra("latitude", StrUtils.o2s(message.getValue("latitude")));
                intent.putExtra("maptype", StrUtils.o2s(message.getValue("maptype")));
                intent.putExtra("address", StrUtils.o2s(message.getValue("address")));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }
}

/*
 * Renders a sent message of a type that has no dedicated cell, showing only the sender avatar.
 * setMessage binds the message through the base class, then setHeadName loads the avatar and wires
 * a tap on it to the contact detail screen, or turns the tap off when there is no contact.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;

public class SenderUnknowViewHolder extends ViewHolder {
    public SenderUnknowViewHolder(Context mContext, View mConvertView) {
        super(mContext, mConvertView);
    }

    /**
     * Inflates the layout without attaching it to parent and wraps it in a new holder.
     */
    public static SenderUnknowViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SenderUnknowViewHolder holder = new SenderUnknowViewHolder(context, mConvertView);
        return holder;
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        setHeadName();
    }

    private void setHeadName() {
        // The image URL stays empty without a contact; sex "2" selects the woman placeholder,
        // everything else the man placeholder.
        String imgUrl = "";
        if (null != getContact()) {
            imgUrl = getContact().getEmp_head_img();
        }
        ImageView view = (ImageView) getView(R.id.msg_img_icon_right);
        if (getContact() != null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, imgUrl, view);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, imgUrl, view);
        }

        // Without a contact the click listener is cleared here, so the avatar does not open contact
        // details.
        if (null == getContact()) {
            // Clearing the listener and clickable state matters when a reused view had a listener
            // from an earlier message.
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }

        view.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent();
                intent.setClassName(mContext, IMConfig.ContactDetialActivity);
                // message is read when tapped, so the sender id matches the message bound last.
                intent.putExtra("userId", message.getSenderId());
                mContext.startActivity(intent);
            }
        });
    }
}

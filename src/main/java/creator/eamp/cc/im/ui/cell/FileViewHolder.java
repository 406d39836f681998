/*
 * Renders a received file message: name, formatted size, an icon chosen by file suffix, the
 * sender's name and avatar. Tapping the avatar opens the contact detail screen for the sender. The
 * contact comes from setContact, so it must be set before setMessage for the name and avatar to
 * show.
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
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.utils.TextUtil;

/**
 * 收到的文件消息：文件名、大小和类型图标
 */
public class FileViewHolder extends ViewHolder {

    public FileViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static FileViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new FileViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void setMessage(final Message message) {
        super.setMessage(message);
        String fileName = StrUtils.o2s(message.getValue("fileName"));
        setText(R.id.message_text_title, "[文件] " + fileName);
        String size = StrUtils.o2s(message.getValue("fileSize"));
        // fileSize is parsed with Double.valueOf, so a non-numeric value throws
        // NumberFormatException; a blank size shows nothing.
        setText(R.id.message_content_left, StrUtils.isBlank(size) ? "" : StrUtils.getFormatSize(Double.valueOf(size)));
        ((ImageView) getView(R.id.file_icon_img)).setImageResource(TextUtil.getAttachIconBySuffix(fileName));
        // The sender name is hidden in "p2p" sessions; getSession may query the local session
        // table here.
        setGoneOrVi(R.id.text_icon_left_name, "p2p".equals(message.getSession().getSessionType()));
        setText(R.id.text_icon_left_name, getContact() != null ? getContact().getName() : "");
        ImageView head = getView(R.id.msg_img_icon_left);
        // Without a contact the name is empty and the man placeholder is used; an emp_sex of "2"
        // picks the woman placeholder.
        GlideUtil.getInstance().loadCircleImage(mContext, getContact() != null && "2".equals(getContact().getEmp_sex())
                ? R.drawable.default_contact_woman : R.drawable.default_contact_man, getContact() != null ? getContact().getHeadImg() : "", head);
        head.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent();
                intent.setClassName(mContext, IMConfig.ContactDetialActivity);
                // The screen is opened by class name from IMConfig, with the sender id as the
                // "userId" extra.
                intent.putExtra("userId", message.getSenderId());
                mContext.startActivity(intent);
            }
        });
    }
}

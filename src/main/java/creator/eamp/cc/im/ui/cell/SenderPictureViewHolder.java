/*
 * Binds an image message sent by the current user. The rounded image view is sized from the
 * dimensions stored in the message, and the picture is loaded from a local copy when one exists or
 * else from fileUrl. The user's own avatar and the send-state indicators are then updated. Sizing
 * uses the screen size read once in the constructor, and getLayoutParams follows the same rules as
 * the received-picture holder.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.utils.RoundRectangleImageView;

public class SenderPictureViewHolder extends ViewHolder {

    /**
     * Display pixels read in the constructor; every size in getLayoutParams is a fraction of
     * these.
     */
    private int screenWidth;
    private int screenHeight;

    public SenderPictureViewHolder(Context context, View mConvertView) {
        super(context, mConvertView);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static SenderPictureViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SenderPictureViewHolder holder = new SenderPictureViewHolder(context, itemView);
        return holder;
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);

        RoundRectangleImageView messageImage = (RoundRectangleImageView) getView(R.id.message_imageview_right);

        // Sent bubbles use direction type 2 and the right-hand image view; received ones use 1.
        messageImage.setDirectionType(2);
        messageImage.setDipRadius(5.0f);
        // The view is resized before the image is loaded into it.
        messageImage.setLayoutParams(getLayoutParams(this.message, messageImage));

        setMySelfHeadName();

        // A local path found for the message is loaded with loadImageLocal. Only without one is
        // fileUrl fetched, with empty_photo as the default drawable. fileUrl is read only in that
        // branch, and String.valueOf turns a missing value into text.
        String _path = MessageDaoHelper.getLocalPathIfExist(this.message);
        if (!StrUtils.isBlank(_path)) {
            GlideUtil.getInstance().loadImageLocal(mContext, _path, messageImage);
        } else {
            String path = String.valueOf(this.message.getValue("fileUrl"));
            GlideUtil.getInstance().loadImage(mContext, R.drawable.empty_photo, path, messageImage);
        }

        // Send-state indicators are reset on each bind: the fail icon for msg_send_state_fail, the
        // progress bar for msg_send_state_ing.
        setVisibleOrIn(R.id.img_icon_right_send_flag, "msg_send_state_fail".equals(this.message.getSendState()));
        setVisibleOrIn(R.id.message_sender_state_bar, "msg_send_state_ing".equals(this.message.getSendState()));
    }

    private void setMySelfHeadName() {
        // The avatar comes from the contact's emp_head_img; an emp_sex of "2" selects the female
        // default, other values the male one. Tapping it always opens contact details for the
        // sender id.
        String headUrl = "";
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
    }

    /**
     * 自动适配图片大小
     */
    public ViewGroup.LayoutParams getLayoutParams(Message item, ImageView mImg) {
        // Resizes the view's existing LayoutParams and returns the same object. The shorter image
        // side becomes 40% of screen width and the other keeps the ratio; for example, 600x800 on
        // a 1080x1920 screen gives 432x576.
        String imageWidth;
        String imageHeight;
        // Only app_width is tested, so the app pair is used even if app_height is blank, which
        // then leads to the square fallback.
        if (!StrUtils.isBlank(item.getValue("app_width"))) {
            imageWidth = StrUtils.o2s(item.getValue("app_width"));
            imageHeight = StrUtils.o2s(item.getValue("app_height"));
        } else {
            imageWidth = StrUtils.o2s(item.getValue("width"));
            imageHeight = StrUtils.o2s(item.getValue("height"));
        }

        ViewGroup.LayoutParams params = mImg.getLayoutParams();

        if (!StrUtils.isBlank(imageWidth) && !StrUtils.isBlank(imageHeight)) {

            // Dimensions below 1 become 40% of screen width, keeping the ratio divisions away from
            // zero; non-numeric text throws NumberFormatException.
            float width = Float.valueOf(imageWidth) < 1 ?
                    (int) (screenWidth * 0.4) : Float.valueOf(imageWidth);
            float height = Float.valueOf(imageHeight) < 1 ?
                    (int) (screenWidth * 0.4) : Float.valueOf(imageHeight);

            if (width >= height) {
                params.height = (int) (screenWidth * 0.4);
                params.width = (int) (params.height * (width / height));

                // Wide cap: 3000x500 on a 1080-wide screen first gives 2592x432, which reaches the
                // screen width, so it becomes 540x90.
                if (params.width >= screenWidth) {
                    params.width = (int) (screenWidth * 0.5);
                    params.height = (int) (params.width * (height / width));
                }
            } else if (width < height) {
                params.width = (int) (screenWidth * 0.4);
                params.height = (int) (params.width * (height / width));

                // Tall cap: 500x3000 on 1080x1920 first gives 432x2592, then 160x960.
                if (params.height >= screenHeight) {
                    params.height = (int) (screenHeight * 0.5);
                    params.width = (int) (params.height * (width / height));
                }
            }
        } else {
            // Missing dimensions fall back to a square of 40% screen width.
            params.height = (int) (screenWidth * 0.4);
            params.width = (int) (screenWidth * 0.4);
        }
        return params;
    }
}

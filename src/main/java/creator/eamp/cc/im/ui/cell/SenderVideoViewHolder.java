/*
 * Renders a video message sent by the local user as a rounded thumbnail with its duration,
 * send-state indicators and avatar. The constructor records the screen size once. setMessage sizes
 * the thumbnail through getLayoutParams, which keeps the video's aspect ratio within limits taken
 * from that size. It then loads the thumbnail from the local file when MessageDaoHelper finds one,
 * and from the message's fileUrl otherwise. Tapping the avatar opens the sender's contact detail
 * screen.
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
import android.widget.TextView;

import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.ui.view.RingProgressBar;
import creator.eamp.cc.im.utils.MediaMetaBitmapManager;
import creator.eamp.cc.im.utils.RoundRectangleImageView;

/**
 * 我方发送视频文件
 */
public class SenderVideoViewHolder extends ViewHolder {

    /**
     * Display size in pixels, read once in the constructor and used only by getLayoutParams to
     * bound the thumbnail.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Private, so holders are made only through createViewHolder.
     */
    private SenderVideoViewHolder(Context mContext, View mConvertView) {
        super(mContext, mConvertView);
        //屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static SenderVideoViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SenderVideoViewHolder holder = new SenderVideoViewHolder(context, mConvertView);
        return holder;
    }


    @Override
    public void setMessage(Message message) {
        super.setMessage(message);

        RoundRectangleImageView radiostImageView = (RoundRectangleImageView) getView(R.id.message_imageview_right);
        radiostImageView.setDirectionType(2);
        radiostImageView.setDipRadius(5.0F);

        RingProgressBar ringProgressBar = (RingProgressBar) getView(R.id.text_progress_right);
        TextView downloadState = (TextView) getView(R.id.dowmload_state_tx);


        setMySelfHeadName();

        TextView video_length = (TextView) getView(R.id.video_length);

        // app_length is preferred when non-blank, otherwise length is shown as is.
        if (!StrUtils.isBlank(this.message.getValue("app_length")))
            video_length.setText(StrUtils.o2s(this.message.getValue("app_length")));
        else
            video_length.setText(StrUtils.o2s(this.message.getValue("length")));

        // The placeholder is set and the size recomputed before loading, so a reused view does not
        // keep the previous thumbnail or size while the new one loads.
        radiostImageView.setImageResource(R.drawable.empty_photo);
        radiostImageView.setLayoutParams(getLayoutParams(this.message, radiostImageView));
        // A local copy found by MessageDaoHelper takes priority over the remote URL.
        String mediaPath = MessageDaoHelper.getLocalPathIfExist(this.message);
        if (!StrUtils.isBlank(mediaPath)) {
            MediaMetaBitmapManager.getInstance(mContext).loadImage(mediaPath, radiostImageView, R.drawable.empty_photo);
        } else {
            // String.valueOf turns a missing fileUrl into the text "null", and that text is what
            // the loader receives.
            String imgUrl = String.valueOf(this.message.getValue("fileUrl"));
            MediaMetaBitmapManager.getInstance(mContext).loadImage(imgUrl, radiostImageView, R.drawable.empty_photo);
        }


        // "msg_send_state_fail" shows the fail flag, "msg_send_state_ing" shows the progress bar,
        // and any other state turns both off.
        setVisibleOrIn(R.id.img_icon_right_send_flag,"msg_send_state_fail".equals(this.message.getSendState()));
        setVisibleOrIn(R.id.message_sender_state_bar,"msg_send_state_ing".equals(this.message.getSendState()));
    }

    /**
     * 通信录设置联系人头像
     */
    private void setMySelfHeadName() {
        String imgUrl = "";
        if (null != getContact()) {
            imgUrl = getContact().getEmp_head_img();
        }
        ImageView view = (ImageView) getView(R.id.img_con_right);
        // Sex "2" picks the woman placeholder; any other value or no contact picks the man
        // placeholder, with an empty URL when there is no contact.
        if (getContact() != null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, imgUrl, view);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, imgUrl, view);
        }

        view.setOnClickListener(new OnClickAvoidForceListener() {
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
     * Changes and returns the image view's own layout params. Sizes come from app_width/app_height
     * when app_width is non-blank, otherwise from width/height.
     */
    public ViewGroup.LayoutParams getLayoutParams(Message msg, ImageView imageView) {

        String w;
        String h;
        if (!StrUtils.isBlank(msg.getValue("app_width"))) {
            w = StrUtils.o2s(msg.getValue("app_width"));
            h = StrUtils.o2s(msg.getValue("app_height"));
        } else {
            w = StrUtils.o2s(msg.getValue("width"));
            h = StrUtils.o2s(msg.getValue("height"));
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // If either dimension is blank the thumbnail is a square with sides of 40% of the screen
        // width, e.g. 432x432 on a 1080-pixel-wide screen.
        if (StrUtils.isBlank(w) || StrUtils.isBlank(h)) {
            lp.height = (int) (screenWidth * 0.4);
            lp.width = (int) (screenWidth * 0.4);
            return lp;
        }

        float width;
        float height;
        // Values below 1, including zero and negatives, fall back to 40% of the screen width, so
        // the ratios below never divide by zero; non-numeric text makes Float.valueOf throw.
        if (Float.valueOf(w) < 1)
            width = (int) (screenWidth * 0.4);
        else
            width = Float.valueOf(w);

        if (Float.valueOf(h) < 1)
            height = (int) (screenWidth * 0.4);
        else
            height = Float.valueOf(h);

        // Landscape or square: height is fixed at 40% of the screen width and width follows the
        // ratio. For example, screen 1080 and video 1920x1080 give height 432 and width 768. A
        // 4000x1000 video would give width 1728 ≥ 1080, so width becomes 540 and height 135.
        if (width >= height) {
            lp.height = (int) (screenWidth * 0.4);
            lp.width = (int) (lp.height * (width / height));
            if (lp.width >= screenWidth) {
                lp.width = (int) (screenWidth * 0.5);
                lp.height = (int) (lp.width * (height / width));
            }
        } else if (width < height) {
            lp.width = (int) (screenWidth * 0.4);
            lp.height = (int) (lp.width * (height / width));
            if (lp.height >= screenHeight) {
                lp.height = (int) (screenHeight * 0.5);
                lp.width = (int) (lp.height * (width / height));
            }
        }
        return lp;
    }

}

/*
 * Renders a video message as a thumbnail sized to the video's aspect ratio, along with its
 * duration and the sender header. The constructor reads the screen size once, and getLayoutParams
 * scales the thumbnail from the message's width and height relative to it. setMessage loads the
 * thumbnail from a local file when MessageDaoHelper reports one, otherwise from fileUrl. It then
 * fills in the length and calls setHeadName for the name, avatar and avatar click.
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

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.ui.view.RingProgressBar;
import creator.eamp.cc.im.utils.MediaMetaBitmapManager;
import creator.eamp.cc.im.utils.RoundRectangleImageView;

/**
 * 视频消息
 */
public class VideoViewHolder extends ViewHolder {
    /**
     * Display size in pixels, captured in the constructor; every thumbnail dimension is computed
     * from these two values.
     */
    private int screenWidth;
    private int screenHeight;

    public VideoViewHolder(Context context, View convertView) {
        super(context, convertView);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static VideoViewHolder createViewHolder(Context context, ViewGroup parent, int resourId){
        View itemView = LayoutInflater.from(context).inflate(resourId, parent, false);
        return new VideoViewHolder(context, itemView);
    }

    /**
     * Reassigned from the layout on every setMessage; it is null until the first bind.
     */
    public RoundRectangleImageView picImageView;

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        picImageView = (RoundRectangleImageView) getView(R.id.message_imageview_left);
        picImageView.setDirectionType(1);
        picImageView.setDipRadius(5);
        // 设置图片大小
        picImageView.setLayoutParams(getLayoutParams(this.message, picImageView));
        final RingProgressBar progressBar =  getView(R.id.text_progress_left);
        TextView downloadStateTv = (TextView) getView(R.id.dowmload_state_left);
        // The placeholder is set before loading, so the previous message's thumbnail is replaced
        // at once.
        picImageView.setImageResource(R.drawable.empty_photo);
        String localPath = MessageDaoHelper.getLocalPathIfExist(this.message);
        // A non-blank local path wins over the remote URL. String.valueOf turns a missing fileUrl
        // into the text "null" rather than throwing.
        if (!StrUtils.isBlank(localPath)) {
            MediaMetaBitmapManager.getInstance(mContext).loadImage(localPath, picImageView, R.drawable.empty_photo);
        } else {
            String url = String.valueOf(this.message.getValue("fileUrl"));
            MediaMetaBitmapManager.getInstance(mContext).loadImage(url, picImageView, R.drawable.empty_photo);
        }
        // 视频时长
        TextView videoLength = getView(R.id.video_length);
        // A non-blank app_length takes priority over length; the value is shown as-is, with no
        // unit added.
        if (!StrUtils.isBlank(this.message.getValue("app_length"))) {
            videoLength.setText(StrUtils.o2s(this.message.getValue("app_length")));
        } else {
            videoLength.setText(StrUtils.o2s(this.message.getValue("length")));
        }
        setHeadName();
    }

    private void setHeadName(){
        // The name label's visibility flag is true only for p2p sessions; getSession() must be
        // non-null here.
        setGoneOrVi(R.id.text_icon_left_name,message.getSession().getSessionType().equals("p2p")?true:false);
        String name, head;
        // Sources in order: the contact, then a public account by sender id, then a fixed fallback
        // name with an empty avatar.
        if (getContact() != null) {
            name = getContact().getName();
            head = getContact().getHeadImg();
        } else {
            PublicAccount account = PublicAccountHelper.getPublicById(message.getSenderId());
            if (account != null) { // public account db
                name = account.getAppName();
                head = account.getHeadImg();
            } else {
                // 重写一次再在本地查找
                PublicAccount newAccount = PublicAccountHelper.getPublicById(message.getSenderId());
                if (newAccount != null) {
                    name = newAccount.getAppName(); // 应用中心名称
                    head = newAccount.getHeadImg();
                } else {
                    name = "\u706b\u661f\u7f51\u53cb";
                    head = "";
                }
            }
        }
        setText(R.id.text_icon_left_name, name);
        ImageView headView =  getView(R.id.msg_img_icon_left);
        // Emp_sex "2" selects the woman placeholder; every other case uses the man placeholder.
        if ( getContact()!=null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_woman,head,headView);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_man,head,headView);
        }
        // 头像
        if (getContact() != null) {
            headView.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    if (message != null && !StrUtils.isBlank(message.getSessionId())) {
                        // The session is re-queried on click; if none is stored, nothing happens.
                        MessageSession session = SessionDaoHelper.querySessionById(message.getSessionId());
                        if (session == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        // 1.公众号跳转
                        if ("notification".equals(session.getSessionType())) {
                            intent.putExtra("sessionId", message.getSessionId());
                            intent.setClassName(mContext, IMConfig.SessionPubActivity);
                        } else {
                            intent.setClassName(mContext, IMConfig.ContactDetialActivity);
                            intent.putExtra("userId", message.getSenderId());
                        }
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            headView.setOnClickListener(null);
            headView.setClickable(false);
        }
    }

    /**
     * 设置图片的高和宽
     *
     * @param message
     * @return
     */
    public ViewGroup.LayoutParams getLayoutParams(Message message, ImageView imageView) {
        String widthStr, heightStr;
        // When app_width is non-blank, both dimensions are read from the app_ keys. A blank
        // app_height then leads to the default square.
        if (!StrUtils.isBlank(message.getValue("app_width"))) {
            widthStr = StrUtils.o2s(message.getValue("app_width"));
            heightStr = StrUtils.o2s(message.getValue("app_height"));
        } else {
            widthStr = StrUtils.o2s(message.getValue("width"));
            heightStr = StrUtils.o2s(message.getValue("height"));
        }
        // The image view's existing params object is modified in place and returned.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // 1.服务器没返回宽度或者高度---都按默认宽度的40%
        if (!StrUtils.isBlank(widthStr) && !StrUtils.isBlank(heightStr)) { // 已知宽和高
            // Values below 1 are replaced by 40% of the screen width; for example, width 0 on a
            // 1080-pixel screen becomes 432. Non-numeric text makes Float.valueOf throw
            // NumberFormatException.
            float width = Float.valueOf(widthStr) < 1 ? (int) (screenWidth * 0.4) : Float.valueOf(widthStr);
            float height = Float.valueOf(heightStr) < 1 ? (int) (screenWidth * 0.4) : Float.valueOf(heightStr);
            // For landscape or square video, the height is fixed at 40% of the screen width and
            // the width is scaled by the ratio. On a 1080x1920 screen, a 1920x1080 video gives
            // height 432 and width 768.
            if (width >= height) {
                layoutParams.height = (int) (screenWidth * 0.4);
                layoutParams.width = (int) (layoutParams.height * (width / height));
                // 防止宽度超出最大宽度
                if (layoutParams.width >= screenWidth) {
                    layoutParams.width = (int) (screenWidth * 0.5);
                    layoutParams.height = (int) (layoutParams.width * (height / width));
                }
            } else if (width < height) {
                // For portrait video, the width is fixed at 40% of the screen width and the height
                // is scaled by the ratio. A 1080x1920 video on a 1080x1920 screen gives width 432
                // and height 768.
                layoutParams.width = (int) (screenWidth * 0.4);
                layoutParams.height = (int) (layoutParams.width * (height / width));
                // 防止高度超出最大高度
                if (layoutParams.height >= screenHeight) {
                    layoutParams.height = (int) (screenHeight * 0.5);
                    layoutParams.width = (int) (layoutParams.height * (width / height));
                }
            }
        } else { // 不到宽和高
            // If width or height is missing, the thumbnail falls back to a square with 40% of the
            // screen width on each side.
            layoutParams.height = (int) (screenWidth * 0.4);
            layoutParams.width = (int) (screenWidth * 0.4);
        }
        return layoutParams;
    }
}

/*
 * Binds a received image message into a list row. It sizes the rounded image view from the
 * dimensions stored in the message, loads the picture from a local file when one exists or else
 * from the message's fileUrl, then fills in the sender's name and round avatar. The screen size is
 * read once in the constructor, and every size computed in getLayoutParams is a fraction of it.
 * setHeadName and the click handler read the holder's message field, which the superclass call at
 * the start of setMessage binds first.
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

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.utils.RoundRectangleImageView;

public class PictureViewHolder extends ViewHolder {

    /**
     * Display size in pixels, read once when the holder is built; getLayoutParams sizes the bubble
     * as fractions of these.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public PictureViewHolder(Context context, View mConvertView) {
        super(context, mConvertView);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Inflates the row without attaching it (attachToRoot false), leaving the list to add it, and
     * wraps it in a new holder.
     */
    public static PictureViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        PictureViewHolder holder = new PictureViewHolder(context, itemView);
        return holder;
    }

    @Override
    public void setMessage(Message message) {
        // Called first; the steps below read this.message rather than the parameter.
        super.setMessage(message);
        // Remote URL, used only when no local copy is found below; String.valueOf turns a missing
        // value into text instead of leaving it null.
        String path = String.valueOf(this.message.getValue("fileUrl"));
        RoundRectangleImageView messageImage = (RoundRectangleImageView) getView(R.id.message_imageview_left);
        // Received bubbles use direction type 1; the sent-picture holder uses 2.
        messageImage.setDirectionType(1);
        messageImage.setDipRadius(5.0f);
        // The view's size is set from the message's stored dimensions before any image is loaded
        // into it.
        messageImage.setLayoutParams(getLayoutParams(this.message, messageImage));
        // A non-blank local path wins over the remote URL, so a picture found on the device is
        // shown from there; otherwise the remote load gets empty_photo as its default drawable.
        String _path = MessageDaoHelper.getLocalPathIfExist(this.message);
        if (!StrUtils.isBlank(_path))
            GlideUtil.getInstance().loadImage(mContext, _path, messageImage);
        else
            GlideUtil.getInstance().loadImage(mContext, R.drawable.empty_photo, path, messageImage);
        setHeadName();
    }

    private void setHeadName(){
        // Requires message.getSession() and its session type to be non-null; the name label's
        // visibility is set from whether that type equals p2p.
        setGoneOrVi(R.id.text_icon_left_name,message.getSession().getSessionType().equals("p2p"));
        String headUrl = "";
        String contactName = "";
        // Name and avatar URL come from the contact when one is found; otherwise the sender id is
        // looked up as a public account, and if that yields nothing a fixed fallback name is shown
        // with an empty avatar URL.
        if(getContact() != null){
            contactName = getContact().getName();
            headUrl = getContact().getHeadImg();
        }else {
            PublicAccount pa = PublicAccountHelper.getPublicById(message.getSenderId());
            if (pa != null) {
                contactName = pa.getAppName();
                headUrl = pa.getHeadImg();
            } else {
                pa = PublicAccountHelper.getPublicById(message.getSenderId());
                if (pa != null) {
                    contactName = pa.getAppName();
                    headUrl = pa.getHeadImg();
                }else{
                    contactName = "火星网友";
                }
            }
        }
        setText(R.id.text_icon_left_name, contactName);

        ImageView imageView = (ImageView) getView(R.id.msg_img_icon_left);
        // An emp_sex of "2" selects the female default avatar; any other value, or no contact,
        // selects the male one. Both calls pass headUrl as the image to load.
        if (getContact() != null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, headUrl, imageView);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, headUrl, imageView);
        }

        // Only rows with a known contact get a clickable avatar.
        if(getContact() != null) {
            imageView.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View view) {
                    // Reads the holder's current message at click time, so after the row is
                    // rebound the click follows the new message. The session is re-queried by id:
                    // notification sessions open the public session screen with sessionId, all
                    // others open contact details with the sender id, and a blank id or unknown
                    // session does nothing.
                    if (message != null && !StrUtils.isBlank(message.getSessionId())) {
                        MessageSession session = SessionDaoHelper.querySessionById(message.getSessionId());
                        if (session == null)
                            return;
                        Intent intent = new Intent();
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
            // Clears both the listener and clickability so a recycled row that earlier showed a
            // contact does not keep its old handler.
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
        }
    }

    /**
     * 自动适配图片大小
     */
    public ViewGroup.LayoutParams getLayoutParams(Message item, ImageView mImg) {
        // Scales the view's own LayoutParams in place and returns that same object. The shorter
        // image side becomes 40% of screen width and the longer side keeps the aspect ratio; on a
        // 1080x1920 screen an 800x600 image gets 576 wide by 432 high.
        String imageWidth;
        String imageHeight;
        // app_width/app_height are preferred when app_width is non-blank. Only app_width is
        // checked, so a blank app_height then falls through to the square fallback below.
        if (!StrUtils.isBlank(item.getValue("app_width"))) {
            imageWidth = StrUtils.o2s(item.getValue("app_width"));
            imageHeight = StrUtils.o2s(item.getValue("app_height"));
        } else {
            imageWidth = StrUtils.o2s(item.getValue("width"));
            imageHeight = StrUtils.o2s(item.getValue("height"));
        }

        ViewGroup.LayoutParams params = mImg.getLayoutParams();

        if (!StrUtils.isBlank(imageWidth) && !StrUtils.isBlank(imageHeight)) {

            // Values under 1 are replaced with 40% of screen width (432 on a 1080-wide screen),
            // which also keeps the ratio divisions away from zero. Non-numeric text makes
            // Float.valueOf throw NumberFormatException.
            float width = Float.valueOf(imageWidth) < 1 ?
                    (int) (screenWidth * 0.4) : Float.valueOf(imageWidth);
            float height = Float.valueOf(imageHeight) < 1 ?
                    (int) (screenWidth * 0.4) : Float.valueOf(imageHeight);

            if (width >= height) {
                params.height = (int) (screenWidth * 0.4);
                params.width = (int) (params.height * (width / height));

                // Caps very wide images. On a 1080-wide screen a 3000x500 image first gets
                // 2592x432, which reaches the screen width, so it becomes 540 wide and 90 high.
                if (params.width >= screenWidth) {
                    params.width = (int) (screenWidth * 0.5);
                    params.height = (int) (params.width * (height / width));
                }
            } else if (width < height) {
                params.width = (int) (screenWidth * 0.4);
                params.height = (int) (params.width * (height / width));

                // Caps tall images by screen height the same way. On 1080x1920 a 500x3000 image
                // first gets 432x2592, then 160x960.
                if (params.height >= screenHeight) {
                    params.height = (int) (screenHeight * 0.5);
                    params.width = (int) (params.height * (width / height));
                }
            }
        } else {
            // With no usable dimensions the view becomes a square of 40% screen width.
            params.height = (int) (screenWidth * 0.4);
            params.width = (int) (screenWidth * 0.4);
        }
        return params;
    }

}

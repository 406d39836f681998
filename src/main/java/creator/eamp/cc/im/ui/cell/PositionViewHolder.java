/*
 * Binds a received location message. The address from the message content is shown in the text
 * bubble, the sender's name and round avatar are filled in, and tapping the row opens
 * ShowPositionActivity with the stored coordinates. setMessage calls the superclass first and then
 * setHeadName. setHeadName and both click handlers read the holder's message field for the session
 * type, the sender and the map data.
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

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.ui.controller.ShowPositionActivity;
import creator.eamp.cc.im.utils.TextUtil;

public class PositionViewHolder extends ViewHolder {

    public PositionViewHolder(Context context, View mConvertView) {
        super(context, mConvertView);
    }

    /**
     * Inflates the row unattached and wraps it in a new holder.
     */
    public static PositionViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        PositionViewHolder holder = new PositionViewHolder(context, itemView);
        return holder;
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        TextView geotext = (TextView) (getView(R.id.message_text_left));
        // The address is read from the message content map, converted by StrUtils.o2s and passed
        // through TextUtil.generIcon with 0.5 before display.
        geotext.setText(TextUtil.generIcon(mContext,
                StrUtils.o2s(message.getContent().get("address")), 0.5));
        setHeadName();
    }

    private void setHeadName(){
        // Requires the message to have a session with a non-null type; the name label's visibility
        // follows whether that type equals p2p.
        setGoneOrVi(R.id.text_icon_left_name,message.getSession().getSessionType().equals("p2p"));
        String headUrl = "";
        String contactName = "";
        // Tries the contact first, then a public-account lookup by sender id, then a fixed
        // fallback name with an empty avatar URL.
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
        // An emp_sex of "2" picks the female default avatar; anything else, or no contact, picks
        // the male one.
        if (getContact() != null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_woman, headUrl, imageView);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, headUrl, imageView);
        }

        // Unlike the received-picture holder, this listener is set even without a contact, so
        // every row's avatar is clickable. On click the session is fetched by id: notification
        // sessions open the public session screen, others open contact details for the sender, and
        // a blank session id or missing session does nothing.
        imageView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                if (message != null && !StrUtils.isBlank(message.getSessionId())) {
                    MessageSession session = SessionDaoHelper.querySessionById(message.getSessionId());
                    if(session == null)
                        return;
                    Intent intent = new Intent();
                    if("notification".equals(session.getSessionType())){
                        intent.putExtra("sessionId", message.getSessionId());
                        intent.setClassName(mContext, IMConfig.SessionPubActivity);
                    }else {
                        intent.setClassName(mContext, IMConfig.ContactDetialActivity);
                        intent.putExtra("userId", message.getSenderId());
                    }
                    mContext.startActivity(intent);
                }
            }
        });

        // The whole row opens the map screen. Coordinates, map type and address are passed as
        // strings, with type 1 on received rows; the sent-location holder adds no type.
        // FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity.
        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowPositionActivity.class);
                intent.putExtra("type", 1);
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

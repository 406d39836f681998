/*
 * Renders a message whose type has no dedicated cell by filling only the sender header, with no
 * message content. setMessage stores the message through the base class, then setHeadName chooses
 * the name and avatar. The source is the contact, a public account looked up by sender id, or a
 * fixed fallback. The avatar opens the session or contact screen only when a contact exists.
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

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.ViewHolder;

/**
 * 未知消息类型
 */
public class UnknowViewHolder extends ViewHolder {
    public UnknowViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static UnknowViewHolder createViewHolder(Context context, ViewGroup parent, int resourId){
        View itemView = LayoutInflater.from(context).inflate(resourId, parent, false);
        return new UnknowViewHolder(context, itemView);
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        setHeadName();
    }

    private void setHeadName(){
        // The p2p session type drives the name label's visibility flag; a null session throws
        // here.
        setGoneOrVi(R.id.text_icon_left_name,message.getSession().getSessionType().equals("p2p")?true:false);
        String name, head;
        // Lookup order: the contact's name and avatar, else the public account's app name and
        // avatar, else the fixed fallback name with an empty avatar string.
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
        // Emp_sex "2" picks the woman placeholder; anything else, or no contact, picks the man
        // placeholder.
        if ( getContact()!=null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_woman,head,headView);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_man,head,headView);
        }
        // With no contact, the listener is cleared and the avatar made non-clickable, so a reused
        // view drops an earlier handler.
        if (getContact() != null) {
            headView.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    if (message != null && !StrUtils.isBlank(message.getSessionId())) {
                        // The session is fetched again at click time; a missing session ends the
                        // click without navigation.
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
}

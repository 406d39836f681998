/*
 * Renders a text message and, when the text is a URL, a link preview. setMessage converts the
 * text, displays it, and hands URLs to UrltxtParseLoader with this holder as the ListItem
 * callback. The loader later calls bindData with the parsed title and description, or onLoadFail
 * to hide the preview area. The sender header is filled from the contact, a public account, or a
 * fallback name. Here the avatar click handler is set whether or not a contact exists.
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
import creator.eamp.cc.im.ui.adapter.asyncItemLoader.UrltxtParseLoader;
import creator.eamp.cc.im.utils.TextUtil;
import creator.eamp.cc.im.utils.cellayncloader.ListItem;
import creator.eamp.cc.im.utils.emoji.EmojiParser;

import java.util.Map;

/**
 * 渲染文本消息及链接
 */
public class TextViewHolder extends ViewHolder implements ListItem<Map> {
    public TextViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static TextViewHolder createViewHolder(Context context, ViewGroup parent, int resourId) {
        View itemView = LayoutInflater.from(context).inflate(resourId, parent, false);
        return new TextViewHolder(context, itemView);
    }

    /**
     * This overload takes the list position and the loader, so the adapter must call it for text
     * rows. The position is forwarded to the loader with the URL.
     */
    public void setMessage(Message message, int position, UrltxtParseLoader loader) {
        super.setMessage(message);
        // The text is demojized before it is displayed and before the URL test, so isUrl checks
        // the converted string.
        String msgText = EmojiParser.demojizedText(StrUtils.o2s(this.message.getContent().get("text")));
        TextView textView =  getView(R.id.message_text_left);
        // generIcon with factor 0.5 builds the shown text, replacing any title a previous bindData
        // wrote into this view.
        textView.setText(TextUtil.generIcon(mContext, msgText, 0.5));
        // url类型消息
        getView(R.id.message_text_right_left_parser).setVisibility(StrUtils.isUrl(msgText) ? View.VISIBLE : View.GONE);
        if (StrUtils.isUrl(msgText)) {
            // The URL is passed twice, once as the load key and once as the payload; the result
            // arrives in bindData or onLoadFail.
            loader.load(msgText, position, this, msgText);
        }
        setHeadName();
    }

    private void setHeadName(){
        setGoneOrVi(R.id.text_icon_left_name,message.getSession().getSessionType().equals("p2p")?true:false);
        String name, head;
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
        if ( getContact()!=null && "2".equals(getContact().getEmp_sex())) {
            GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_woman,head,headView);
        } else {
            GlideUtil.getInstance().loadCircleImage(mContext,R.drawable.default_contact_man,head,headView);
        }
        // 头像
        headView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                if (message != null && !StrUtils.isBlank(message.getSessionId())) {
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
    }

    @Override
    public void bindData(Map data) {
        // The result map must hold a nested map under "data". If that entry is absent, inner is
        // null and the next line throws.
        Map inner = (Map)data.get("data");
        String title = StrUtils.o2s(inner.get("title"));
        String description = StrUtils.o2s(inner.get("description"));
        TextView titleView =  getView(R.id.message_text_left);
        TextView desView =  getView(R.id.message_content_sub_left);
        // The link title, with a fixed prefix, replaces the URL text in the same view. A blank
        // description hides the subtitle view.
        titleView.setText("[\u94fe\u63a5] " + title);
        desView.setVisibility(StrUtils.isBlank(description) ? View.GONE : View.VISIBLE);
        desView.setText(description);
    }

    @Override
    public void onLoadFail() {
        // On parse failure only the preview area is hidden; the URL text set in setMessage stays
        // visible.
        getView(R.id.message_text_right_left_parser).setVisibility(View.GONE);
    }
}

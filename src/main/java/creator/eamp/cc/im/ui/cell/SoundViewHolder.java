/*
 * Binds a voice message into a chat row. It shows the duration, an unread marker driven by the
 * send state, and the sender's name and avatar. A row click marks the message read locally and on
 * the server, then asks the VoicePlay player to play it. The click handler and the playback
 * listener both capture the message and the listener index that setMessage obtains, so setMessage
 * must run before any click. Playback state comes back through the registered listener, which
 * switches between the animated gif and the static icon through play() and stop().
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
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.ui.view.GifView;
import creator.eamp.cc.im.utils.voice.VoicePlay;

/**
 * 音频消息
 */
public class SoundViewHolder extends ViewHolder {
    /**
     * Player obtained from VoicePlay.getInstance() in the constructor; listeners and playback
     * requests from this row go to it.
     */
    private VoicePlay voicePlay;

    public SoundViewHolder(Context context, View itemView) {
        super(context, itemView);
        if (voicePlay == null) {
            voicePlay = VoicePlay.getInstance();
        }
    }

    public static SoundViewHolder createViewHolder(Context context, ViewGroup parent, int resourId) {
        View itemView = LayoutInflater.from(context).inflate(resourId, parent, false);
        return new SoundViewHolder(context, itemView);
    }

    @Override
    public void setMessage(final Message message) {
        super.setMessage(message);
        setHeadName();
        // A non-blank app_length takes priority over length. For example, app_length "5" with
        // length "7" displays 5 followed by the unit suffix.
        String len = !StrUtils.isBlank(message.getValue("app_length")) ? StrUtils.o2s(message.getValue("app_length")) : StrUtils.o2s(message.getValue("length")); // 获取语音秒数
        setText(R.id.message_content_left, len + "\u79d2");
        // Send state "0" passes false to setGoneOrVi for the marker. Any other state passes true,
        // including the "01" written on click.
        if ("0".equals(message.getSendState())) {
            setGoneOrVi(R.id.sound_is_read, false);
        } else {
            setGoneOrVi(R.id.sound_is_read, true);
        }
        // The audio download is requested when the row is bound, not when it is clicked.
        voicePlay.downloadMedia(message);
        // A listener is added on every bind. The index VoicePlay returns is captured here and
        // passed back to playVoice on click.
        final int listenerPosi = voicePlay.addOnStateChangedListener(new VoicePlay.OnStateChangedListener() {
            @Override
            public void onStateChanged(int playState) {
                // 播放中
                if (playState == VoicePlay.STATE_PLAYING) {
                    play();
                } else {
                    stop();
                }
            }

            @Override
            public void onError(int errorCode) {
                // On a playback error the row goes back to its stopped look and a toast is shown.
                stop();
                ToastManager.getInstance(mContext).showToast("\u8be5\u8bed\u97f3\u65e0\u6cd5\u64ad\u653e");
            }
        });
        GifView gifView = getView(R.id.sound_left_gif);
        gifView.setGifResource(R.drawable.gif_sound_left);
        // 设置点击事件
        if (mConvertView != null) {
            // Click order: store state "01" in the database, update the marker, send the read
            // state to the server, then start playback.
            mConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.setSendState("01");
                    MessageDaoHelper.insertOrReplaceMessage(message);
                    setGoneOrVi(R.id.sound_is_read, true);
                    setSoundMessageRead(message);
                    voicePlay.playVoice(message, listenerPosi); // 播放语音
                }
            });
        }
    }

    /**
     * 播放中
     */
    private void play() {
        setGoneOrVi(R.id.sound_left_gif, false);
        setGoneOrVi(R.id.img_icon_left_send_flag_type,true);
    }

    /**
     * 未播放
     */
    private void stop() {
        setGoneOrVi(R.id.sound_left_gif, true);
        setGoneOrVi(R.id.img_icon_left_send_flag_type,false);
    }

    /**
     * 设置当前语音是否已经读
     *
     * @param message
     */
    private void setSoundMessageRead(Message message) {
        // Builds the REST path from the session id and message id, with the state fixed to "01".
        // For example, session s1 and message m9 give /im/v1/sessions/s1/messages/m9/state/01. The
        // last three arguments are null and the return value is ignored.
        String url = String.format("/im/v1/sessions/%s/messages/%s/state/%s", message.getSessionId(), message.getId(), "01");
        ServerEngine.serverCallRest("PUT", url, null, null, null);
    }

    private void setHeadName(){
        // The name label's visibility flag is true only for p2p sessions; getSession() must return
        // non-null or this line throws.
        setGoneOrVi(R.id.text_icon_left_name,message.getSession().getSessionType().equals("p2p")?true:false);
        String name, head;
        // Name and avatar are resolved in order: the contact, then a public account looked up by
        // sender id, then a fixed fallback name with an empty avatar string.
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
        // Emp_sex "2" selects the woman placeholder. Every other case, including no contact, uses
        // the man placeholder, which loadCircleImage receives alongside the avatar URL.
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
                        // The session is reloaded from the database at click time; if it is
                        // missing, the click does nothing.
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

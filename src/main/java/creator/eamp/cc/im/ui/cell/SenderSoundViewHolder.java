/*
 * Renders a voice message sent by the local user. setMessage fills in the duration label, the fail
 * and sending indicators and the avatar, then registers a listener with the shared VoicePlay
 * instance. The index that addOnStateChangedListener returns is captured, and a tap on the cell
 * passes it back to playVoice together with the bound message. The listener switches the cell
 * between the playing look (play) and the idle look (stop). Tapping the avatar opens the contact
 * detail screen for the sender.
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

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.config.IMConfig;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.ViewHolder;
import creator.eamp.cc.im.ui.view.GifView;
import creator.eamp.cc.im.utils.voice.VoicePlay;

/**
 * 我方发送语音视图渲染
 */
public class SenderSoundViewHolder extends ViewHolder {
    /**
     * Shared player taken from VoicePlay.getInstance(); each holder keeps its own reference to it.
     */
    private VoicePlay voicePlay;
    public SenderSoundViewHolder(Context mContext, View mConvertView) {
        super(mContext, mConvertView);
        // The field is unset in a fresh instance, so the constructor always fetches the player.
        if(voicePlay==null){
            voicePlay=VoicePlay.getInstance();
        }
    }

    /**
     * Inflates with attachToRoot false, so the parent's layout params apply but the list stays in
     * charge of attaching the view.
     */
    public static SenderSoundViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        SenderSoundViewHolder holder = new SenderSoundViewHolder(context, mConvertView);
        return holder;
    }


    @Override
    public void setMessage(Message message) {
        super.setMessage(message);

        setMySelfHeadName();

        // app_length wins when it is non-blank, otherwise length is used; for example app_length 5
        // gives the label "5秒".
        String len = "";
        if (!StrUtils.isBlank(message.getValue("app_length")))
            len = StrUtils.o2s(message.getValue("app_length"));
        else
            len = StrUtils.o2s(message.getValue("length"));
        setText(R.id.message_voice_right, len + "秒");
        // Both indicators depend only on the send state: "msg_send_state_fail" shows the fail
        // flag, "msg_send_state_ing" shows the progress bar, and any other state turns both off.
        setVisibleOrIn(R.id.img_icon_right_send_flag,"msg_send_state_fail".equals(this.message.getSendState()));
        setVisibleOrIn(R.id.message_sender_state_bar,"msg_send_state_ing".equals(this.message.getSendState()));

        // A new listener is added on every setMessage call, and its returned position is what the
        // click handler below hands to playVoice.
        final int listenerPosi=voicePlay.addOnStateChangedListener(new VoicePlay.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // Playback started
                if (state == VoicePlay.STATE_PLAYING) {
                    play();
                } else {
                    // Every state other than STATE_PLAYING returns the cell to the idle look.
                    stop();
                }
            }

            // On a playback error the cell goes back to the idle look and a toast says the voice
            // cannot be played.
            @Override
            public void onError(int errorCode) {
                stop();
                ToastManager.getInstance(mContext).showToast("该语音无法播放");
            }
        });
        ((GifView) getView(R.id.sound_right_gif)).setGifResource(R.drawable.gif_sound_right);
        // A tap anywhere in the cell plays the holder's message field as read at click time, so
        // after rebinding it plays the latest message.
        if(mConvertView!=null){
            mConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voicePlay.playVoice(SenderSoundViewHolder.this.message, listenerPosi);
                }
            });
        }
    }

    /**
     * Passes false for the gif and true for the static icon to setGoneOrVi; stop passes the
     * reverse values.
     */
    private void play() {
        setGoneOrVi(R.id.sound_right_gif, false);
        setGoneOrVi(R.id.img_icon_right_voice, true);
    }

    private void stop() {
        setGoneOrVi(R.id.sound_right_gif, true);
        setGoneOrVi(R.id.img_icon_right_voice, false);
    }

    /**
     * 通信录设置联系人头像
     */
    private void setMySelfHeadName() {
        // Uses the contact's head image URL when a contact exists; sex "2" picks the woman
        // placeholder, and any other value or no contact picks the man placeholder.
        String imgUrl = "";
        if (null != getContact()) {
            imgUrl = getContact().getEmp_head_img();
        }
        ImageView view = (ImageView) getView(R.id.img_con_right);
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
                // message is read when tapped, so the intent carries the sender of the message
                // bound last.
                intent.putExtra("userId", message.getSenderId());
                mContext.startActivity(intent);
            }
        });
    }
}

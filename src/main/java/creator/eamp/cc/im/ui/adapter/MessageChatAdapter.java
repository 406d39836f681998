/*
 * Shows a chat conversation's messages in a RecyclerView, picking a row layout and holder from
 * each message's type string and from whether the current user sent it. getItemViewType turns a
 * Message into an int code. onCreateViewHolder turns that code into a holder class and layout.
 * onBindViewHolder tests the same code again to cast the holder and call its setMessage, so all
 * three chains must stay in step. Callers set the message list, optional sender contacts and click
 * listeners on the adapter. One UrltxtParseLoader instance is shared by every text row.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.entity.Contact;
import creator.eamp.cc.im.R;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.asyncItemLoader.UrltxtParseLoader;
import creator.eamp.cc.im.ui.cell.AnnunciateViewHoler;
import creator.eamp.cc.im.ui.cell.ApplyMessageViewHolder;
import creator.eamp.cc.im.ui.cell.FileViewHolder;
import creator.eamp.cc.im.ui.cell.FriendRequestViewHoler;
import creator.eamp.cc.im.ui.cell.MultiMediaViewHolder;
import creator.eamp.cc.im.ui.cell.NoticeViewHolder;
import creator.eamp.cc.im.ui.cell.PictureViewHolder;
import creator.eamp.cc.im.ui.cell.PositionViewHolder;
import creator.eamp.cc.im.ui.cell.SenderFileViewHolder;
import creator.eamp.cc.im.ui.cell.SenderPictureViewHolder;
import creator.eamp.cc.im.ui.cell.SenderPositionViewHolder;
import creator.eamp.cc.im.ui.cell.SenderSoundViewHolder;
import creator.eamp.cc.im.ui.cell.SenderTextViewHolder;
import creator.eamp.cc.im.ui.cell.SenderUnknowViewHolder;
import creator.eamp.cc.im.ui.cell.SenderVideoViewHolder;
import creator.eamp.cc.im.ui.cell.SignInViewHolder;
import creator.eamp.cc.im.ui.cell.SingleMediaViewHolder;
import creator.eamp.cc.im.ui.cell.SoundViewHolder;
import creator.eamp.cc.im.ui.cell.SystemTextHolder;
import creator.eamp.cc.im.ui.cell.TextViewHolder;
import creator.eamp.cc.im.ui.cell.UnknowViewHolder;
import creator.eamp.cc.im.ui.cell.VideoViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are typed by the ITEM_MSG_TYPE codes below; the base ViewHolder type carries
 * setMessage, setContact and setGoneOrVi for every row.
 */
public class MessageChatAdapter extends RecyclerView.Adapter<ViewHolder> {

   /**
    * Held by reference from setList and null until then, in which case getItemCount reports 0
    * rows.
    */
   private List<Message> mDatas;
   /**
    * Created once per adapter and passed to both received and sent text holders on every bind.
    */
   private UrltxtParseLoader urltxtParseLoader = new UrltxtParseLoader();

    /**
     * View type codes for received messages; each code must be distinct across all the constants,
     * but the values need not be contiguous.
     */
    private final int ITEM_MSG_TYPE_TEXT = 1;
    private final int ITEM_MSG_TYPE_AUDIO = 2;
    private final int ITEM_MSG_TYPE_PICTURE = 3;
    private final int ITEM_MSG_TYPE_VIDEO = 8;
    private final int ITEM_MSG_TYPE_SINGLE_TEXT = 4;
    private final int ITEM_MSG_TYPE_MULTI_TEXT = 5;
    private final int ITEM_MSG_TYPE_SIGN_IN = 6;
    private final int ITEM_MSG_TYPE_NOTICE = 7;
    private final int ITEM_MSG_TYPE_POSITION = 15;
    private final int ITEM_MSG_TYPE_FILE = 17;
    private final int ITEM_MSG_TYPE_FRIENDQUEST = 19;

    /**
     * Sender variants, chosen when the message's senderId equals DE.getUserId().
     */
    private final int ITEM_MSG_TYPE_TEXT_SENDER = 9;
    private final int ITEM_MSG_TYPE_AUDIO_SENDER = 10;
    private final int ITEM_MSG_TYPE_PICTURE_SENDER = 11;
    private final int ITEM_MSG_TYPE_VIDEO_SENDER = 14;
    private final int ITEM_MSG_TYPE_POSITION_SENDER = 16;
    private final int ITEM_MSG_TYPE_FILE_SENDER = 18;

    /**
     * Annunciate and system messages have no sender variant, so both sides share one layout.
     */
    private final int ITEM_MSG_TYPE_ANNUNCIATE = 12;
    private final int ITEM_MSG_TYPE_SYSTEM = 13;

    /**
     * Fallback codes for any type string not matched in getItemViewType; they are split by sender
     * like the ordinary types.
     */
    private final int ITEM_MSG_TYPE_UNKNOW = 25;
    private final int ITEM_MSG_TYPE_UNKNOW_SENDER = 26;
    private final int ITEM_MSG_TYPE_APPLY_MESSAGE = 27;//应用消息

    protected Context mContext;
    /**
     * Keyed by sender id; may stay null, in which case no contact is attached to any row.
     */
    private Map<String, Contact> members;

    public MessageChatAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter itself for the change to
     * show.
     */
    public void setList(List<Message> list) {
        this.mDatas = list;
    }

    public void setMembers(Map<String, Contact> contactResults) {
         this.members = contactResults;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = mDatas.get(position);
        String type = message.getMessageType();
        // senderId must not be null, since equals is called on it here and again for text
        // messages.
        Boolean isSender = message.getSenderId().equals(DE.getUserId());
        if ("text".equals(type)) {
         // The "system" sender test runs before the sender/receiver split, so a text from "system"
         // always gets the system layout.
         if(message.getSenderId().equals("system")){
             return ITEM_MSG_TYPE_SYSTEM;
         }
        return isSender ? ITEM_MSG_TYPE_TEXT_SENDER : ITEM_MSG_TYPE_TEXT;
        } else if ("mpnews".equals(type)) {
            // Parsed through Double so a value such as "2.0" still counts; for "2" the result is
            // 2, giving the multi layout, while "1", a failed read or a failed parse all leave 1
            // or 0 and give the single layout.
            long articleCount=0;
            try {
                articleCount=(long) Double.parseDouble(StrUtils.o2s(message.getValue("articleCount")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (articleCount>1){
                return ITEM_MSG_TYPE_MULTI_TEXT;
            }else{
                return ITEM_MSG_TYPE_SINGLE_TEXT;
            }
        } else if ("audio".equals(type)) {
        return isSender ? ITEM_MSG_TYPE_AUDIO_SENDER : ITEM_MSG_TYPE_AUDIO;
        } else if ("file".equals(type)){
           return  isSender ? ITEM_MSG_TYPE_FILE_SENDER : ITEM_MSG_TYPE_FILE;
        }else if ("picture".equals(type)){
          return isSender ? ITEM_MSG_TYPE_PICTURE_SENDER : ITEM_MSG_TYPE_PICTURE;
        }else if ("video".equals(type)){
            return  isSender ? ITEM_MSG_TYPE_VIDEO_SENDER : ITEM_MSG_TYPE_VIDEO;
        }else if ("position".equals(type)){
            return  isSender ? ITEM_MSG_TYPE_POSITION_SENDER : ITEM_MSG_TYPE_POSITION;
        }else if ("sign_in".equals(type)) {
            return ITEM_MSG_TYPE_SIGN_IN;
        }else if ("notice".equals(type)) {
            return ITEM_MSG_TYPE_NOTICE;
        }else if ("annunciate".equals(type)) {
            return ITEM_MSG_TYPE_ANNUNCIATE;
        }else if ("card".equals(type)){
         return ITEM_MSG_TYPE_APPLY_MESSAGE;
        }else{
            // The type string is compared with this exact spelling; friend requests get one layout
            // regardless of sender.
            if ("freindRequest".equals(type)){
                return ITEM_MSG_TYPE_FRIENDQUEST;
            }else {
                return isSender ? ITEM_MSG_TYPE_UNKNOW_SENDER : ITEM_MSG_TYPE_UNKNOW;
            }
        }
    }

    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Nested ternaries keyed by the same codes; ITEM_MSG_TYPE_UNKNOW and any code not listed
        // fall through to UnknowViewHolder, and notice and annunciate rows share the
        // item_message_notice layout.
        return viewType == ITEM_MSG_TYPE_TEXT ? TextViewHolder.createViewHolder(mContext, parent, R.layout.item_message_com_text)
                : viewType == ITEM_MSG_TYPE_SYSTEM ? SystemTextHolder.createViewHolder(mContext, parent, R.layout.item_message_system)
                : viewType == ITEM_MSG_TYPE_PICTURE ? PictureViewHolder.createViewHolder(mContext, parent, R.layout.item_message_com_picture)
                : viewType == ITEM_MSG_TYPE_AUDIO ? SoundViewHolder.createViewHolder(mContext, parent, R.layout.item_message_com_sound)
                : viewType == ITEM_MSG_TYPE_VIDEO ? VideoViewHolder.createViewHolder(mContext, parent, R.layout.item_message_com_video)

                : viewType == ITEM_MSG_TYPE_TEXT_SENDER ? SenderTextViewHolder.createViewHolder(mContext, parent, R.layout.item_message_send_com_text)
                : viewType == ITEM_MSG_TYPE_PICTURE_SENDER ? SenderPictureViewHolder.createViewHolder(mContext, parent, R.layout.item_message_send_com_picture)
                : viewType == ITEM_MSG_TYPE_VIDEO_SENDER ? SenderVideoViewHolder.createViewHolder(mContext, parent, R.layout.item_message_send_com_video)
                : viewType == ITEM_MSG_TYPE_AUDIO_SENDER ? SenderSoundViewHolder.createViewHolder(mContext, parent, R.layout.item_message_send_com_sound)
                : viewType == ITEM_MSG_TYPE_SINGLE_TEXT ? SingleMediaViewHolder.createViewHolder(mContext, parent, R.layout.item_message_single_media)
                : viewType == ITEM_MSG_TYPE_MULTI_TEXT ? MultiMediaViewHolder.createViewHolder(mContext, parent, R.layout.item_message_multi_media)
                : viewType == ITEM_MSG_TYPE_SIGN_IN ? SignInViewHolder.createViewHolder(mContext, parent, R.layout.item_message_sign_in)
                : viewType == ITEM_MSG_TYPE_NOTICE ? NoticeViewHolder.createViewHolder(mContext, parent, R.layout.item_message_notice)
                : viewType == ITEM_MSG_TYPE_ANNUNCIATE ? AnnunciateViewHoler.createViewHolder(mContext, parent, R.layout.item_message_notice)

                : viewType == ITEM_MSG_TYPE_POSITION_SENDER ? SenderPositionViewHolder.createViewHolder(mContext, parent, R.layout.item_message_send_com_position)
                : viewType == ITEM_MSG_TYPE_POSITION ? PositionViewHolder.createViewHolder(mContext, parent, R.layout.item_message_com_position)

                : viewType == ITEM_MSG_TYPE_FILE ? FileViewHolder.createViewHolder(mContext, parent, R.layout.item_message_com_file)
                : viewType == ITEM_MSG_TYPE_FILE_SENDER ? SenderFileViewHolder.createViewHolder(mContext, parent, R.layout.item_message_send_com_file)

                : viewType == ITEM_MSG_TYPE_UNKNOW_SENDER ? SenderUnknowViewHolder.createViewHolder(mContext, parent, R.layout.item_message_unknow_sender)
                : viewType == ITEM_MSG_TYPE_APPLY_MESSAGE?ApplyMessageViewHolder.createViewHolder(mContext, parent, R.layout.item_message_apply_message):
                viewType==ITEM_MSG_TYPE_FRIENDQUEST?FriendRequestViewHoler.createViewHolder(mContext, parent, R.layout.item_message_verify_friend):
                UnknowViewHolder.createViewHolder(mContext, parent, R.layout.item_message_unknow);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){
        final Message cm = mDatas.get(position);
        // Null for the first row; getGap then returns 0.
        Message previousMsg = position > 0 ? mDatas.get(position - 1) : null;
        // Message and contact are set on the base holder first; the contact is null when the
        // sender id has no entry in members.
        holder.setMessage(cm);
        if (members != null) {
            holder.setContact(members.get(cm.getSenderId()));
        }

        // The flag is true when the gap to the previous message, in DateUtil.getDiff units, is
        // under 30 and the row is not the first. For example, a gap of 12 at position 5 gives
        // true, and a missing time gives a gap of 0, which also gives true except at position 0.
        holder.setGoneOrVi(R.id.message_timestmap_top, getGap(cm, previousMsg) < 30 && position != 0);
        // Each comparison recomputes getItemViewType, including the mpnews article count parse, so
        // the cast below matches the holder that onCreateViewHolder built for the same code.
        if (getItemViewType(position) == ITEM_MSG_TYPE_TEXT) {
            ((TextViewHolder) holder).setMessage(cm, position,urltxtParseLoader);
        } else if (getItemViewType(position) == ITEM_MSG_TYPE_SYSTEM) {
            ((SystemTextHolder) holder).setMessage(cm);
        } else if (getItemViewType(position) == ITEM_MSG_TYPE_PICTURE) {
            ((PictureViewHolder) holder).setMessage(cm);
        }else if (getItemViewType(position) == ITEM_MSG_TYPE_AUDIO) {
            ((SoundViewHolder) holder).setMessage(cm);
        } else if (getItemViewType(position) == ITEM_MSG_TYPE_VIDEO) {
            ((VideoViewHolder) holder).setMessage(cm);

        }else if (getItemViewType(position) == ITEM_MSG_TYPE_TEXT_SENDER) {
            ((SenderTextViewHolder) holder).setMessage(cm, position,urltxtParseLoader);
        }else if (getItemViewType(position) == ITEM_MSG_TYPE_PICTURE_SENDER) {
            ((SenderPictureViewHolder) holder).setMessage(cm);
        }else if (getItemViewType(position) == ITEM_MSG_TYPE_VIDEO_SENDER) {
            ((SenderVideoViewHolder) holder).setMessage(cm);
        } else if (getItemViewType(position) == ITEM_MSG_TYPE_AUDIO_SENDER) {
            ((SenderSoundViewHolder) holder).setMessage(cm);

        }else if (getItemViewType(position) == ITEM_MSG_TYPE_SINGLE_TEXT) {
            ((SingleMediaViewHolder) holder).setMessage(cm);
        }else if (getItemViewType(position) == ITEM_MSG_TYPE_MULTI_TEXT) {
            ((MultiMediaViewHolder) holder).setMessage(cm);
        }else if (getItemViewType(position) == ITEM_MSG_TYPE_SIGN_IN) {
            ((SignInViewHolder) holder).setMessage(cm);
        }else if (    getItemViewType(position) == ITEM_MSG_TYPE_NOTICE) {
            ((NoticeViewHolder) holder).setMessage(cm);
        }else if (getItemViewType(position) == ITEM_MSG_TYPE_ANNUNCIATE) {
            ((AnnunciateViewHoler) holder).setMessage(cm);
        }else if (getItemViewType(position) == ITEM_MSG_TYPE_POSITION) {
            ((PositionViewHolder) holder).setMessage(cm);
        } else if (getItemViewType(position) == ITEM_MSG_TYPE_POSITION_SENDER) {
           ((SenderPositionViewHolder) holder).setMessage(cm);
        } else if (getItemViewType(position) == ITEM_MSG_TYPE_FILE) {
            ((FileViewHolder) holder).setMessage(cm);
        } else if (getItemViewType(position) == ITEM_MSG_TYPE_FILE_SENDER) {
            ((SenderFileViewHolder) holder).setMessage(cm);

        }else if (getItemViewType(position) == ITEM_MSG_TYPE_UNKNOW_SENDER) {
            ((SenderUnknowViewHolder) holder).setMessage(cm);
        }else if (getItemViewType(position)==ITEM_MSG_TYPE_APPLY_MESSAGE){
            ((ApplyMessageViewHolder) holder).setMessage(cm);
        }else if (getItemViewType(position)==ITEM_MSG_TYPE_FRIENDQUEST){
            ((FriendRequestViewHoler)holder).setOnChildClickListener(mOnChildClickListener);
            ((FriendRequestViewHoler)holder).setMessage(cm);
        } else {
            ((UnknowViewHolder) holder).setMessage(cm);
        }

        /*item 点击事件*/
        if (mOnItemClickListener != null) {
            // Installed only when an item listener is set; the position captured is the one passed
            // to this bind.
            holder.itemView.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    mOnItemClickListener.onItemClick(position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(position);
                    // Returning true consumes the long press so no click follows; the boolean from
                    // onItemLongClick is not used.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Receives adapter positions for single and long clicks on whole rows.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);//单击

        boolean onItemLongClick(int paramInt);//长按
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Only passed on to friend request rows, before their setMessage is called.
     */
    public interface OnChildClickListener {
        void OnChildClick(Map<String, Object> dataMap, Message message);
    }

    private OnChildClickListener mOnChildClickListener;

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        this.mOnChildClickListener = onChildClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Formats both update times as "yyyy-MM-dd HH:mm:ss", which drops milliseconds, and passes
     * previous then current to DateUtil.getDiff, truncating the result to int. It returns 0 when
     * there is no previous message or when either time is null.
     */
    private int getGap(Message beanBase, Message previousMsg) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (previousMsg != null && previousMsg.getUpdate_time() != null && beanBase.getUpdate_time() != null) {
            Date d1 = previousMsg.getUpdate_time();
            Date d2 = beanBase.getUpdate_time();
            if (previousMsg != null)
                return (int) DateUtil.getDiff(sf.format(d1), sf.format(d2));
        }
        return 0;
    }
}

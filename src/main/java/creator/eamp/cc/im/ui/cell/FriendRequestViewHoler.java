/*
 * Renders a friend request with the requester name and explanation, plus an accept button. When
 * requestState is "1" the button reads "已添加" and is disabled. Otherwise a tap hands the map
 * {"request":"1"} with the message to the chat adapter's child-click listener, which does the
 * actual accepting.
 */
package creator.eamp.cc.im.ui.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.moudle.Message;
import creator.eamp.cc.im.ui.adapter.MessageChatAdapter;
import creator.eamp.cc.im.ui.adapter.ViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友申请（freindRequest：requestName、explain、requestState）：未处理时可点“接受”（交给聊天界面，request = "1"）
 */
public class FriendRequestViewHoler extends ViewHolder {

    /**
     * May be set before or after binding, since it is read at click time; with none set, taps do
     * nothing.
     */
    private MessageChatAdapter.OnChildClickListener onChildClickListener;

    public FriendRequestViewHoler(Context context, View itemView) {
        super(context, itemView);
    }

    public static FriendRequestViewHoler createViewHolder(Context context, ViewGroup parent, int layoutId) {
        return new FriendRequestViewHoler(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void setOnChildClickListener(MessageChatAdapter.OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    @Override
    public void setMessage(final Message message) {
        super.setMessage(message);
        setText(R.id.friend_request_name, StrUtils.o2s(message.getValue("requestName")));
        setText(R.id.friend_request_explain, StrUtils.o2s(message.getValue("explain")));
        // Only the exact string "1" counts as accepted; any other value or a missing value leaves
        // the button active.
        boolean accepted = "1".equals(StrUtils.o2s(message.getValue("requestState")));
        setText(R.id.friend_request_accept, accepted ? "已添加" : "接受");
        getView(R.id.friend_request_accept).setEnabled(!accepted);
        getView(R.id.friend_request_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildClickListener != null) {
                    Map<String, Object> value = new HashMap<>();
                    value.put("request", "1");
                    onChildClickListener.OnChildClick(value, message);
                }
            }
        });
    }
}

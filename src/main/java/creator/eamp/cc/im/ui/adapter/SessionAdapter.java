/*
 * Binds the conversation list, one row per MessageSession, and reports clicks to a single
 * listener. Each bind builds the preview text, marks drafts, formats time and caps the unread
 * badge. The nested DividerItemDecoration draws a drawable after each row and reserves room for
 * it.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.moudle.MessageSession;
import creator.eamp.cc.im.utils.TextUtil;
import creator.eamp.cc.im.utils.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：头像、名称、最后一条消息（草稿以红色“[草稿]”开头）、时间和未读数
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionHolder> {

    /**
     * A sub-content that starts with this marker is shown as a draft: the marker is stripped and
     * replaced by a red label.
     */
    private static final String DRAFT_PREFIX = "${ard} ";
    private final Context mContext;
    private List<MessageSession> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public SessionAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<MessageSession> datas) {
        // Keeps the caller's list by reference and does not notify RecyclerView, so the caller
        // must trigger a refresh.
        this.datas = datas;
    }

    public void setOnClickItemListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position);
    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_im_session, parent, false));
    }

    @Override
    public void onBindViewHolder(final SessionHolder holder, int position) {
        MessageSession session = datas.get(position);
        holder.title.setText(session.getTitle());
        String sub = StrUtils.o2s(session.getSubContent());
        SpannableStringBuilder content = new SpannableStringBuilder();
        if (sub.startsWith(DRAFT_PREFIX)) {
            content.append("[草稿] ");
            // The span is set before the text is appended, so only the label turns red and the
            // message text keeps its normal color.
            content.setSpan(new ForegroundColorSpan(0xFFE53935), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sub = sub.substring(DRAFT_PREFIX.length());
        }
        content.append(TextUtil.generIcon(mContext, EmojiParser.demojizedText(sub), 0.4));
        holder.content.setText(content);
        // A timestamp of zero or below leaves the time blank.
        holder.time.setText(session.getTimestamp() > 0 ? DateUtil.getMessageTimestamp(mContext, session.getTimestamp()) : "");
        holder.badge.setVisibility(session.getBadgeNumber() > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 are capped, so 120 shows "99+"; a count of 0 hides the badge entirely.
        holder.badge.setText(session.getBadgeNumber() > 99 ? "99+" : String.valueOf(session.getBadgeNumber()));
        GlideUtil.getInstance().loadCircleImage(mContext, R.drawable.default_contact_man, session.getSessionPic(), holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind time, so it
                // stays current after items move; RecyclerView gives -1 if the row has been
                // removed.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click returns false, so the event is not consumed.
                return onItemClickListener != null && onItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class SessionHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, content, time, badge;

        SessionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.session_icon);
            title = itemView.findViewById(R.id.session_title);
            content = itemView.findViewById(R.id.session_content);
            time = itemView.findViewById(R.id.session_time);
            badge = itemView.findViewById(R.id.session_badge);
        }
    }

    /**
     * 列表分隔线，画的是给定的图片
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private final Drawable divider;
        private final int orientation;

        public DividerItemDecoration(Context context, int orientation, int drawableRes) {
            this.divider = ContextCompat.getDrawable(context, drawableRes);
            this.orientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // A divider is drawn after every child, including the last visible one.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Any orientation other than VERTICAL is treated as horizontal.
                if (orientation == LinearLayoutManager.VERTICAL) {
                    int top = child.getBottom();
                    // The vertical divider spans the padded width and starts at the child's bottom
                    // edge, with its height taken from the drawable's intrinsic height.
                    divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
                } else {
                    int left = child.getRight();
                    divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
                }
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Reserves exactly the space onDraw paints into, below each row or to its right.
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }
    }
}

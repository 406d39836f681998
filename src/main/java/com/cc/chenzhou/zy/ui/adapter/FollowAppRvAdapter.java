package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.listener.OnItemLongClickListener;
import com.cc.chenzhou.zy.listener.RvItemClickListener;
import com.cc.chenzhou.zy.ui.utils.PubJumpUtils;

import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.List;

/**
 * Grid cells for PublicAccount apps. Each account's "isShaking" and "favorite" values drive the
 * corner badge, and "unReadNoticeCount" drives the notice count.
 */
public class FollowAppRvAdapter extends RecyclerView.Adapter<FollowAppRvAdapter.ViewHolder> {
    private Context context;
    private List<PublicAccount> appList;
    private RvItemClickListener itemClickListener;

    //点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position, PublicAccount publicAccount);
    }

    private OnItemClickListener mOnItemClickListener;
    //长按事件
    private OnItemLongClickListener mOnItemLongClickListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ImageView add_icon;
        TextView notice;
        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            add_icon = (ImageView) itemView.findViewById(R.id.iv_app_add_icon);
            name = (TextView) itemView.findViewById(R.id.tv_app_name);
            notice = (TextView) itemView.findViewById(R.id.tv_app_notice);
        }
    }

    public FollowAppRvAdapter(Context context) {
        this.context = context;
    }

    public void setAppList(List<PublicAccount> appList) {
        this.appList = appList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    private boolean isShaking;

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Density is read on each bind and used by shakeAnimation to turn the icon size into
        // pixels. Until the first bind mDensity is 0, so the pivot sits at 0,0.
        mDensity = context.getResources().getDisplayMetrics().density;
        final PublicAccount publicAccount = appList.get(position);
        GlideUtil.getInstance().loadImage(context, R.drawable.icon_default, publicAccount.getHeadImg(), holder.icon);
        holder.name.setText(TextUtils.isEmpty(publicAccount.getAppName()) ? "" : publicAccount.getAppName());

        // These casts unbox the values. If getValue gives null for either key, the cast throws
        // NullPointerException.
        final boolean isShaking = (boolean) publicAccount.getValue("isShaking");
        boolean isFavorite = (boolean) publicAccount.getValue("favorite");

        //显示未读数量
        String unReadCount = "0";
        // Any exception while reading the count leaves "0", which hides the badge.
        try {
            unReadCount = publicAccount.getValue("unReadNoticeCount").toString();
        } catch (Exception e) {

        }
        // Only the exact string "0" hides the badge. INVISIBLE keeps the badge's space, so the
        // cell layout does not shift.
        if (!unReadCount.equals("0")) {
            holder.notice.setVisibility(View.VISIBLE);
            holder.notice.setText(unReadCount);
        } else {
            holder.notice.setVisibility(View.INVISIBLE);
        }

        //抖动添加/删除ui
        if (isShaking) {
            holder.add_icon.setVisibility(View.VISIBLE);
        } else {
            holder.add_icon.setVisibility(View.GONE);
        }

        //关注/取消关注操作
        if (isFavorite) {
            // The same add_icon shows delete for followed apps and add for the rest. Its
            // visibility was already set from the shaking flag.
            Glide.with(context).load(R.drawable.del_app_icon).asBitmap().into(holder.add_icon);
        } else {
            Glide.with(context).load(R.drawable.add_app_icon).asBitmap().into(holder.add_icon);
        }

        //item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PubJumpUtils.pubJumpTo(context, publicAccount);
            }
        });

        //点击右上角关注状态按钮
        holder.add_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge click only reports position and account. Following or unfollowing is
                // left to the listener.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, publicAccount);
                }
            }
        });

        //长按
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press while shaking is ignored. Returning true always consumes it, so no
                // ordinary click follows.
                if (!isShaking) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(v, position);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList == null ? 0 : appList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnItemLongClickListener = listener;
    }

    //shake动画
    private float mDensity;

    private static final int ANIMATION_DURATION = 100;
    private static final int ICON_WIDTH = 80;
    private static final int ICON_HEIGHT = 94;
    private boolean mNeedShake;

    private static final float DEGREE_0 = 1.8f;
    private static final float DEGREE_1 = -2.0f;
    private static final float DEGREE_2 = 2.0f;
    private static final float DEGREE_3 = -1.5f;
    private static final float DEGREE_4 = 1.5f;
    private int mCount = 0;

    /**
     * shake 动画
     *
     * @param v        需要动画的view
     * @param needShake 是否继续shake
     */
    public void shakeAnimation(final View v, final boolean needShake) {
        // Cycles through five amplitudes so that successive calls start with different swings. For
        // example, calls 0 to 5 use 1.8, -2.0, 2.0, -1.5, 1.5, then 1.8 degrees again.
        final int i = mCount++ % 5;
        float tmpDegree = 0f;
        if (i == 0) {
            tmpDegree = DEGREE_0;
        } else if (i == 1) {
            tmpDegree = DEGREE_1;
        } else if (i == 2) {
            tmpDegree = DEGREE_2;
        } else if (i == 3) {
            tmpDegree = DEGREE_3;
        } else {
            tmpDegree = DEGREE_4;
        }

        // Swings from +d to -d around the icon centre. At density 2 the pivot is (80*2/2, 94*2/2)
        // = (80, 94) px.
        final RotateAnimation ra1 = new RotateAnimation(tmpDegree, -tmpDegree,
                ICON_WIDTH * mDensity / 2, ICON_HEIGHT * mDensity / 2);
        final RotateAnimation ra2 = new RotateAnimation(-tmpDegree, tmpDegree,
                ICON_WIDTH * mDensity / 2, ICON_HEIGHT * mDensity / 2);
        ra1.setDuration(ANIMATION_DURATION);
        ra2.setDuration(ANIMATION_DURATION);
        // ra1 and ra2 start each other when they end, which gives an endless back-and-forth.
        // needShake is fixed for each call: false gives a single 100 ms swing, and a loop started
        // with true never sees a new value.
        ra1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 不需要去平滑地进行动画
                if (needShake) {
                    ra1.reset();
                    v.startAnimation(ra2);
                }
            }
        });
        ra2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 不需要去平滑地进行动画
                if (needShake) {
                    ra2.reset();
                    v.startAnimation(ra1);
                }
            }
        });
        v.startAnimation(ra1);
    }
}

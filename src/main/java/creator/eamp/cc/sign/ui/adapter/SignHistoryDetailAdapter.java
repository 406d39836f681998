/*
 * Binds sign-in history records to RecyclerView rows built from a layout the caller names,
 * choosing per record between a location style and a punch-card style. Each bound row may also get
 * a nested horizontal picture strip built from a comma-separated pic value. Tapping the location
 * icon opens a position screen with the record's coordinates, tapping a picture opens an image
 * screen, and tapping the whole row goes to the listener set through setOnItemClickListener.
 * setDataList only swaps the list, so callers notify the adapter themselves.
 */
package creator.eamp.cc.sign.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;
import core.eamp.cc.bases.ui.adapter.BaseViewHolder;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.activity.SignInImageShowActivity;
import creator.eamp.cc.sign.ui.activity.SignInShowPositionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignHistoryDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private LayoutInflater inflater;
    private List<Map<String, Object>> signDetail = new ArrayList<Map<String, Object>>();
    private Context mContext;
    protected OnItemClickListener mOnItemClickListener;
    /**
     * The views looked up in onBindViewHolder come from this layout, inflated for every row.
     */
    protected int mItemLayoutId;

    public SignHistoryDetailAdapter(Context context, int itemLayoutId) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mItemLayoutId = itemLayoutId;
    }

    public void setDataList(List<Map<String, Object>> signDetail) {
        this.signDetail = signDetail;
    }


    public Object getItem(int position) {
        return signDetail.get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row click listener is attached once per holder here, not on every bind, so it reads
        // the position at click time instead of capturing it.
        BaseViewHolder viewHolder = BaseViewHolder.createViewHolder(mContext, parent, mItemLayoutId);
        setListener(parent, viewHolder);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final Map<String, Object> itemData = signDetail.get(position);
        // createTime must be held as a Double; a Long or String value fails this cast.
        long createTime = DateUtil.DoubleToLong((Double) itemData.get("createTime"));
        ((TextView) holder.getView(R.id.sign_history_time)).setText(DateUtil.getHHMMSSByTime(createTime));
        // Only the exact string "true" gets the normal colour; a Boolean true, any other value or
        // a missing key shows the time in red.
        if (!"true".equals(itemData.get("result"))) {
            ((TextView) holder.getView(R.id.sign_history_time)).setTextColor(ContextCompat.getColor(mContext, android.R.color.holo_red_dark));
        } else {
            ((TextView) holder.getView(R.id.sign_history_time)).setTextColor(ContextCompat.getColor(mContext, R.color.notice_text_main));
        }
        // A blank or missing message hides the record line so it takes no space.
        if (StrUtils.isBlank(itemData.get("message"))) {
            ((TextView) holder.getView(R.id.record_text)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.record_text)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.record_text)).setText(StrUtils.o2s(itemData.get("message")));
        }
        // Records whose signinType is "location" get the position style; every other type, a
        // missing one included, is shown as a punch-card record.
        if ("location".equals(StrUtils.o2s(itemData.get("signinType")))) {
            String signType = StrUtils.o2s(itemData.get("signinPosition") == null ? mContext.getString(R.string.sign_plot) : itemData.get("signinPosition"));
            ((TextView) holder.getView(R.id.sign_history_title)).setText(signType);
            ((ImageView) holder.getView(R.id.sign_type)).setImageResource(R.drawable.icon_sign_type_position);
            ((TextView) holder.getView(R.id.sign_history_addr)).setText(StrUtils.o2s(itemData.get("signinAddress")));
            // This listener is replaced on each bind, so it reads coordinates and address from the
            // record currently bound.
            holder.getView(R.id.sign_type).setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SignInShowPositionActivity.class);
                    intent.putExtra("longitude", StrUtils.o2s(itemData.get("longitude")));
                    intent.putExtra("latitude", StrUtils.o2s(itemData.get("latitude")));
                    intent.putExtra("address", StrUtils.o2s(itemData.get("signinAddress")));
                    // NEW_TASK lets startActivity succeed when mContext is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else {
            ((TextView) holder.getView(R.id.sign_history_title)).setText(itemData.get("signinAddress") + "号考勤机");
            ((ImageView) holder.getView(R.id.sign_type)).setImageResource(R.drawable.icon_sign_type_punch_card);
            // Clearing the listener matters because holders are recycled: a holder that last
            // showed a location record would otherwise still open that record's position screen.
            holder.getView(R.id.sign_type).setOnClickListener(null);
            ((TextView) holder.getView(R.id.sign_history_addr)).setText("1".equals(StrUtils.o2s(itemData.get("signinMode"))) ? "指纹打卡" : "脸部识别打卡");
        }
        ((TextView) holder.getView(R.id.sign_history_reason)).setText(StrUtils.o2s(itemData.get("signinReason")));
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.up_pic);
        // Only a missing or null pic hides the strip; an empty or all-comma value shows it with no
        // pictures.
        if (itemData.get("pic") == null) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            List<String> pics = new ArrayList<>();
            // Empty pieces are dropped, so "a.jpg,,b.jpg," gives two pictures, a.jpg and b.jpg.
            String[] str = StrUtils.o2s(itemData.get("pic")).split(",");
            for (String item : str) {
                if (StrUtils.isBlank(item)) {
                    continue;
                }
                pics.add(item);
            }
            // A new nested adapter and layout manager are created on every bind, replacing
            // whatever this recycled holder had before.
            BaseRecyclerAdapter<String> mAdapter = new BaseRecyclerAdapter<String>(mContext, pics, R.layout.item_picture_recyclerview) {
                @Override
                public void convert(BaseViewHolder holder, String item) {
                    GlideUtil.getInstance().loadImage(mContext, item, (ImageView) holder.getView(R.id.picture));
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SignInImageShowActivity.class);
                    // This position is within the picture strip, so it picks a picture, not a
                    // history record.
                    intent.putExtra("fileUrl", StrUtils.o2s(mAdapter.getItem(position)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                    // Returning false leaves long presses unhandled.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return signDetail != null ? signDetail.size() : 0;
    }

    protected void setListener(final ViewGroup parent, final BaseViewHolder viewHolder) {
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row was
                    // removed before the click is handled, and the value is passed on as is.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(view, viewHolder, position);
                }
            }
        });
    }

    //设置item的监听事件的接口
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder vieHolder, int position);
    }

    /**
     * 设置item点击的监听
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when records are inserted or removed.
        return position;
    }

}

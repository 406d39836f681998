/*
 * Shows a list of image URLs in a RecyclerView in one of two styles fixed by imgType at
 * construction. The string "signin_add" is not a URL but a marker that draws the take-photo icon,
 * so callers can put it in the list as an add-photo cell. Row taps go to the listener set through
 * setOnItemClickLitener together with the tapped position. setDataList only swaps the list, so
 * callers notify the adapter themselves.
 */
package creator.eamp.cc.sign.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.sign.R;

import java.util.List;

public class SignInPicAdapter extends RecyclerView.Adapter<SignInPicAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<String> imgList;
    // 50: 签到图片，40: 详情图片
    private int imgType;
    private Context context;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public SignInPicAdapter(Context context, int imgType) {
        inflater = LayoutInflater.from(context);
        this.imgType = imgType;
        this.context = context;
    }

    public void setDataList(List<String> imgList) {
        this.imgList = imgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        // Type 50 uses item_sign_pic; every other value, 40 included, uses item_sign_detail.
        if (imgType == 50) {
            // Inflating with a null parent drops the root element's layout width and height
            // attributes.
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_sign_pic, null);
            viewHolder = new ViewHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_sign_detail, null);
            viewHolder = new ViewHolder(rootView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String headImg = imgList.get(position);
        // For an imgType other than 50 or 40 neither branch runs, so a recycled row keeps the
        // image it showed before.
        if (imgType == 50) {
            holder.ivHeadImg.setVisibility(View.VISIBLE);
            if ("signin_add".equals(headImg)) {
                holder.ivHeadImg.setImageResource(R.drawable.sign_checkin_take_photo);
            } else {
                GlideUtil.getInstance().loadImage(context, headImg, holder.ivHeadImg);
            }
            // The name text is cleared so a recycled row shows no leftover name.
            holder.headName.setText("");
        } else if (imgType == 40) {
            if ("signin_add".equals(headImg)) {
                holder.ivHeadImg.setImageResource(R.drawable.sign_checkin_take_photo);
            } else {
                // Detail images pass icon_default_work to the loader together with the URL.
                GlideUtil.getInstance().loadImage(context, R.drawable.icon_default_work, headImg, holder.ivHeadImg);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // position is the value captured at this bind, so after items move without a
                    // rebind it can differ from the row's current place.
                    mOnItemClickLitener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return imgList != null ? imgList.size() : 0;
    }

    public Object getItem(int position) {
        return imgList.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivHeadImg;
        public TextView headName;

        public ViewHolder(View rootView) {
            super(rootView);
            ivHeadImg = (ImageView) rootView.findViewById(R.id.sign_iv_bottom_headimg);
            headName = (TextView) rootView.findViewById(R.id.sign_add_members_name);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}

/*
 * Lists image paths with a check box on each row for choosing pictures in chat, keeping each row's
 * checked state in a map keyed by position. setDataList loads the paths and marks every index
 * unchecked. onBindViewHolder loads the image and sets the box from the map. Clicks only report
 * the view and position to the listener, so the state changes only through setSelectIndex and
 * clearSelectPic. getSelectPic collects the checked paths.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.utils.GlideUtil;

import creator.eamp.cc.im.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicCursorAdapter extends RecyclerView.Adapter<PicCursorAdapter.ReViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Null until setDataList; getItemCount then reports 0.
     */
    private List<String> picDataList = null;
    // 存储选中的图片,key为position,value为true或false
    private Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

    public PicCursorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Its fields are filled in onCreateViewHolder, not in the constructor.
     */
    public static class ReViewHolder extends RecyclerView.ViewHolder {
        ImageView HeadImg;
        CheckBox  isSelectBox;

        public ReViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setmOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * The list must be non-null. For 3 paths the map becomes {0:false, 1:false, 2:false}, so
     * earlier choices are dropped.
     */
    public void setDataList(List<String> picDataList) {
        this.picDataList = picDataList;
        //初始化将所有图片都视为未选中
        selectedMap.clear();
        for (int i = 0; i < picDataList.size(); i++) {
            selectedMap.put(i, false);
        }
    }

    @Override
    public PicCursorAdapter.ReViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_chat_choose_pic, parent, false);
        ReViewHolder reViewHolder = new ReViewHolder(view);
        reViewHolder.HeadImg = (ImageView) view.findViewById(R.id.pic_imageView);
        reViewHolder.isSelectBox = (CheckBox) view.findViewById(R.id.pic_item_select);
        return reViewHolder;
    }

    @Override
    public void onBindViewHolder(final PicCursorAdapter.ReViewHolder holder, final int position) {
        // GlideUtil loads the path at this position into the row's image view.
        GlideUtil.getInstance().loadImage(mContext, picDataList.get(position), holder.HeadImg);
        holder.isSelectBox.setChecked(selectedMap.get(position));
        if (mOnItemClickLitener != null) {
            // The position is stored on the view as a string and read back on click; a null view
            // reports position 0.
            holder.itemView.setTag(String.valueOf(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = v != null ? Integer.valueOf(String.valueOf(v.getTag())) : 0;
                    mOnItemClickLitener.onItemClick( v,pos);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return picDataList != null && picDataList.size() > 0 ? picDataList.size() : 0;
    }


    /**
     * Only updates the map; the caller must refresh the row to show the new box state.
     */
    public void setSelectIndex(int position, boolean isChecked) {
        selectedMap.put(position, isChecked);
    }
    //清除所有选中
    public void clearSelectPic(){
        // Resets indices 0 to size-1, which match the entries made by setDataList.
        for (int i=0;i<selectedMap.size();i++){
            selectedMap.put(i, false);
        }
    }
    // 获取点击位置的状态
    public boolean getSelectItem(int position) {
        // Unboxes the stored value, so the position must have an entry.
        return selectedMap.get(position);
    }

    // 获得选中的图片的数据源
    public List<String> getSelectPic() {
        List<String> picList = new ArrayList<>();
        // Walks the indices in order, so checked paths come back in list order; for example, with
        // [a, b, c] and indices 0 and 2 checked, the result is [a, c].
        for (int i = 0; i < selectedMap.size(); i++) {
            if (selectedMap.get(i)) {
                picList.add(picDataList.get(i));
            }
        }
        return picList;
    }

    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so it changes whenever the list order changes.
        return position;
    }
}

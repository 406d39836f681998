/*
 * Backs one page of the emoji panel grid. Each adapter loads every key and value of one of two
 * emoji maps from Constant, and the page index decides which map is used and where this page
 * starts in it. getView reads the value at startIndex plus position and renders a character, a
 * drawable named by the value, or a delete icon in the last cell. Pages below UniNum draw from the
 * Unicode map; later pages draw from the image map, counted again from zero.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.constant.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表情面板单页的网格适配器
 */
public class ItemMenuApapter extends BaseAdapter {

    private Context context;
    private int count = 0;//数量
    private int startIndex = 0;//开始序号
    private List<String> keyList = new ArrayList<>();//列表
    /**
     * Kept in the same order as keyList, both filled in one pass over the map's entry set.
     */
    private ArrayList<Object> vauleList;//列表
    private boolean isUniEmoji = false;//是否是UniEmoji

    /**
     * 带参构造方法,
     * 相当于一页存储几个表情
     *
     * @param context    context
     * @param pagerIndex 第几页
     * @param count      表情数量
     * @param UniNum     emoji页数
     */
    public ItemMenuApapter(Context context, int pagerIndex, int count, int UniNum, int totalPage) {


        // e.g. with UniNum 3, pages 0 to 2 use the Unicode map and page 3 becomes image page 0.
        isUniEmoji = pagerIndex < UniNum;
        this.count = count;
        Log.e("", "FLAG-------pagerIndex=" + pagerIndex + "   count=" + this.count + "     "+(isUniEmoji ? "isUniEmoji" : "------not isUniEmoji"));
        this.context = context;
        if (!isUniEmoji) {
            pagerIndex = pagerIndex - UniNum;
        }
        // Unicode pages reserve their last cell for delete, so they advance by count-1: with count
        // 21 the starts are 0, 20, 40; image pages advance by count: 0, 21, 42.
        this.startIndex = isUniEmoji ? pagerIndex * (count - 1) : pagerIndex * count;
        keyList = new ArrayList<>();
        vauleList = new ArrayList<>();
        if (isUniEmoji) {
            Set<Map.Entry<String, Integer>> set = Constant.getUniEmojMap().entrySet();
            // Pages slice this list by index, so the map's iteration order must be the same for
            // every page's adapter.
            for (Map.Entry<String, Integer> entry : set) {
                keyList.add(entry.getKey());
                vauleList.add(entry.getValue());
            }
        } else {
            Set<Map.Entry<String, String>> set = Constant.getEmoji().entrySet();
            for (Map.Entry<String, String> entry : set) {
                keyList.add(entry.getKey());
                vauleList.add(entry.getValue());
            }
        }
    }

    /**
     * 获取起始index
     *
     * @return index
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * 返回条目数量
     *
     * @return
     */
    @Override
    public int getCount() {
        // A fixed cell count regardless of how many entries remain; cells past the end render
        // empty.
        return count;
    }

    /**
     * 返回当前位置元素
     *
     * @param position
     * @return
     */
    @Override
    public String getItem(int position) {
        // Indexes keyList by the raw position, unlike getView, which adds startIndex; positions
        // past the list return an empty string.
        if (position < keyList.size()) {
            return keyList.get(position);
        } else {
            return "";
        }
    }

    /**
     * 返回条目id
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object value = null;
        // Cells beyond the end of the map get a null value.
        if ((startIndex + position) < vauleList.size()) {
            value = vauleList.get(startIndex + position);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new view is inflated for every cell; convertView is not reused.
        View view = inflater.inflate(R.layout.layout_work_grid_item, null);
        if (isUniEmoji) {//emoji加载判断
            // On Unicode pages the last cell always shows the delete image, whatever value lies at
            // that index.
            if (position == (count - 1)) {
                view.findViewById(R.id.icon_imageview).setVisibility(View.VISIBLE);
                view.findViewById(R.id.icon_manager_gridview_img).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.icon_imageview).setVisibility(View.GONE);
                if (value != null) {
                    // The value is a code point; toChars gives one char, or a surrogate pair for
                    // values above 0xFFFF.
                    String tepm = new String(Character.toChars((int) value));
                    ((TextView) view.findViewById(R.id.icon_manager_gridview_img)).setText(tepm);
                    view.findViewById(R.id.icon_manager_gridview_img).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) view.findViewById(R.id.icon_manager_gridview_img)).setText("");
                    view.findViewById(R.id.icon_manager_gridview_img).setVisibility(View.GONE);
                }
            }
        } else {//图片emoji加载判断
            if (value != null) {
                // The value names a drawable resource looked up in this package; getIdentifier
                // returns 0 when no such resource exists.
                int imageResource = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + value, null, null);
                view.findViewById(R.id.icon_manager_gridview_img).setBackgroundResource(imageResource);
                view.findViewById(R.id.icon_manager_gridview_img).setVisibility(View.VISIBLE);
            } else {
                // On image pages the delete icon appears only in the last cell and only when no
                // value falls there; otherwise that cell shows an emoji.
                if (position == (count - 1)) {
                    int imageResource = context.getResources().getIdentifier(context.getPackageName() + ":drawable/emo_delete", null, null);
                    view.findViewById(R.id.icon_manager_gridview_img).setBackgroundResource(imageResource);
                    view.findViewById(R.id.icon_manager_gridview_img).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.icon_manager_gridview_img).setBackground(null);
                    view.findViewById(R.id.icon_manager_gridview_img).setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

}

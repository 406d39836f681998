/*
 * Builds the emoji picker: a ViewPager of grid pages, seven columns and up to 21 cells per page,
 * under an index strip. The page count comes from the size of Constant's emoji map. Each page's
 * grid gets its own ItemMenuApapter, constructed with the page number, page size and page count. A
 * tapped cell is resolved against the pager's current page and reported to the registered
 * OnFaceClikckListener, either as an emoji code or as the delete action. The listener may be set
 * at any time, since clicks are ignored while it is null.
 */
package creator.eamp.cc.im.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.constant.Constant;
import creator.eamp.cc.im.ui.adapter.EmojiPageAdapter;
import creator.eamp.cc.im.ui.adapter.ItemMenuApapter;

import java.util.ArrayList;

public class EmojViewHelper {
	private ViewPager emjiIconShowViewPager;
	/**
	 * Cells per page. With seven columns this gives three rows per page.
	 */
	private int pageSize = 21;// 一页显示的表情数量
	private Context mContext;
	private LinearLayout bottomIndex;
	private EmojiPageAdapter emojiPageAdapter;

	public EmojViewHelper(View view, Context mContext) {
		super();
		this.mContext = mContext;
		emjiIconShowViewPager = (ViewPager) view.findViewById(R.id.icon_show_viewpager);
		bottomIndex = (LinearLayout) view.findViewById(R.id.bottomIndex);
		emojiPageAdapter = new EmojiPageAdapter(this.mContext);
		emojiPageAdapter.setTypeFlag(2);
		ArrayList<View> arr = new ArrayList<View>();
		int  uniEmjSum = 0;
		// Integer division counts only the full pages. For example, a map of 50 entries gives 2
		// here.
		uniEmjSum = Constant.getUniEmojMap().size() / pageSize;// 单字节表情总页数
		// An empty map leaves the count at 0, so no pages are built.
		if(Constant.getUniEmojMap().size() != 0){
			// Adds one page for leftovers. Continuing the example, 2 * 21 = 42 is compared with
			// the size of Constant.getEmoji(), and if that list holds 43 or more items the count
			// becomes 3.
			if (pageSize * uniEmjSum < Constant.getEmoji().size()) {// 单字节表情最后一页要显示的图标数量
				uniEmjSum++; // 加上单字节表情最后一页
			}
		}
		int countPage = uniEmjSum + 0;
		for (int i = 0; i < countPage; i++) {
			LinearLayout linearLayout = new LinearLayout(this.mContext);
			GridView gridView = new GridView(this.mContext);
			// Each page's grid gets a distinct tag built from the text RetainHeight and its page
			// number.
			gridView.setTag("RetainHeight" + i);
			ItemMenuApapter itemMenuApapter = new ItemMenuApapter(this.mContext, i,
					pageSize, uniEmjSum, 0);
			gridView.setAdapter(itemMenuApapter);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setGravity(Gravity.CENTER);
			gridView.setColumnWidth(500);
			gridView.setPadding(10, 10, 10, 10);
			// Seven columns of up to 21 cells, with 10 px padding and spacing around each cell.
			gridView.setNumColumns(7);
			gridView.setVerticalSpacing(10);
			gridView.setHorizontalSpacing(10);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Clicks are dropped until a listener has been set.
					if(onFaceClickListner != null){
						int currentPageShow = 0;
						// The page number comes from the pager's current item rather than from the
						// loop variable. Both branches leave it equal to getCurrentItem().
						if(emjiIconShowViewPager.getCurrentItem() < 0){
							currentPageShow = emjiIconShowViewPager.getCurrentItem();
						}else{
							currentPageShow = emjiIconShowViewPager.getCurrentItem() - 0;// 多字节表情页总数
						}
						// The index is counted across all pages; the last cell of a page is the
						// delete button, so page 1, position 3 gives 1 * 20 + 3 = 23.
						int index =  currentPageShow * (pageSize - 1) + position;
						String faceCode =   ((ItemMenuApapter)parent.getAdapter()).getItem(index);
						// The delete check uses the raw cell position, not the cross-page index.
						// Tapping the adapter's last cell always reports an empty code with
						// isDeleteButton true.
						if(position == ((ItemMenuApapter)parent.getAdapter()).getCount() - 1){
							onFaceClickListner.onFaceClick("",true);
						}else if(!StrUtils.isBlank(faceCode)){
							onFaceClickListner.onFaceClick(faceCode,false);
						}
					}

				}
			});
			gridView.setHorizontalScrollBarEnabled(false);
			linearLayout.setHorizontalScrollBarEnabled(false);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.addView(gridView,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			arr.add(linearLayout);
		}
		// Hands all pages to the pager adapter together with the page count, so it can drive the
		// bottomIndex indicator. The adapter also serves as the page-change listener.
		emojiPageAdapter.setPagerAdapterDate(arr, countPage, emjiIconShowViewPager,
				bottomIndex);
		emjiIconShowViewPager.setAdapter(emojiPageAdapter);
		emjiIconShowViewPager.setOnPageChangeListener(emojiPageAdapter);
		emjiIconShowViewPager.setCurrentItem(0, false);
		emojiPageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 表情点击监听
	 */
	private OnFaceClikckListener onFaceClickListner;
	/**
	 * 点击监听设置
	 */
	public void setOnFaceClickListner(OnFaceClikckListener onFaceClickListner) {
		this.onFaceClickListner = onFaceClickListner;
	}
	public interface OnFaceClikckListener{
		/**
		 * @param faceCode 选择的符号
		 * @param isDeleteButton 是否是删除图标
		 */
		public void onFaceClick(String faceCode, boolean isDeleteButton);
	}
}

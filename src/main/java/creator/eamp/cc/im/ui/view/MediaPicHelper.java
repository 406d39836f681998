/*
 * Drives the recent-pictures panel inside a given layout: a four-column grid of image URIs backed
 * by PicCursorAdapter, plus open, send and back buttons. Open queries the media store for the
 * newest images and reports onPicClick(true, null). Send takes the adapter's selection, clears it
 * and reports it through onPicClick(true, list). Back reports onPicClick(false, null). Selection
 * state lives in the adapter, and each button checks that a listener is set.
 */
package creator.eamp.cc.im.ui.view;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.ui.adapter.PicCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * “+”面板里的最近图片：打开时列出相册里最新的图片（onPicClick(true, null)），勾选后发送
 * （onPicClick(true, 所选图片地址)），返回时 onPicClick(false, null)。
 */
public class MediaPicHelper {

    /**
     * Upper limit on how many of the newest images are listed.
     */
    private static final int MAX_PICS = 30;
    private final Activity activity;
    private final PicCursorAdapter adapter;
    private OnPicClikckListener onPicClickListner;

    public interface OnPicClikckListener {
        void onPicClick(boolean isCamera, List<String> picUris);
    }

    public MediaPicHelper(Activity activity, LinearLayout layout) {
        this.activity = activity;
        adapter = new PicCursorAdapter(activity);
        // Starts with an empty list, so the grid has data even before open is tapped.
        adapter.setDataList(new ArrayList<String>());
        adapter.setmOnItemClickLitener(new PicCursorAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap flips that cell's selection and redraws only that cell.
                adapter.setSelectIndex(position, !adapter.getSelectItem(position));
                adapter.notifyItemChanged(position);
            }
        });
        RecyclerView recyclerView = layout.findViewById(R.id.pic_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(adapter);
        layout.findViewById(R.id.pic_open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setDataList(queryRecentPics());
                adapter.notifyDataSetChanged();
                if (onPicClickListner != null) onPicClickListner.onPicClick(true, null);
            }
        });
        layout.findViewById(R.id.pic_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read before it is cleared, so the listener receives the picked
                // URIs while the grid resets to unselected.
                List<String> selected = adapter.getSelectPic();
                adapter.clearSelectPic();
                adapter.notifyDataSetChanged();
                if (onPicClickListner != null) onPicClickListner.onPicClick(true, selected);
            }
        });
        layout.findViewById(R.id.pic_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPicClickListner != null) onPicClickListner.onPicClick(false, null);
            }
        });
    }

    public void setOnPicClickListner(OnPicClikckListener listener) {
        this.onPicClickListner = listener;
    }

    /**
     * Returns content URIs for up to MAX_PICS images, newest first by date added. For example,
     * with 50 images on the device only the first 30 rows are taken.
     */
    private List<String> queryRecentPics() {
        List<String> pics = new ArrayList<>();
        // Only the _ID column is fetched, since each URI is built by appending the id to the
        // external images URI. Try-with-resources closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor yields an empty list, and the size check stops the loop at the limit.
            while (cursor != null && cursor.moveToNext() && pics.size() < MAX_PICS) {
                pics.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return pics;
    }
}

// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), because no served package has the 1.0.x API (2.x moved to another package).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 包住一个内容视图的刷新布局：内容到顶后下拉松手调用 OnRefreshListener，到底后上拉松手调用
 * OnLoadmoreListener；finishRefresh / finishLoadmore 结束对应状态。刷新期间显示刷新头。
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private View header;
    private boolean enableHeaderTranslationContent = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setRefreshHeader(MaterialHeader refreshHeader) {
        if (header != null) {
            removeView(header);
        }
        header = refreshHeader;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        return this;
    }

    /**
     * 下拉时内容是否跟着下移（默认是）。
     */
    public SmartRefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
        // The header is hidden and the content moved back at once, with no animation, whereas
        // SmartRefreshLayout animates both back.
        translateContent(0);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View content = content();
            if (dy > touchSlop && refreshListener != null && !refreshing
                    && (content == null || !content.canScrollVertically(-1))) {
                return true;
            }
            if (dy < -touchSlop && loadmoreListener != null && !loading
                    && (content == null || !content.canScrollVertically(1))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && !refreshing) {
                    translateContent(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // In this stub, any release past the touch slop starts a refresh.
                // SmartRefreshLayout starts one only when the drag has passed the header's trigger
                // height, and otherwise springs back.
                if (dy > touchSlop && refreshListener != null && !refreshing) {
                    refreshing = true;
                    if (header != null) {
                        header.setVisibility(VISIBLE);
                    }
                    translateContent(header != null ? header.getHeight() : 0);
                    refreshListener.onRefresh(this);
                } else {
                    if (!refreshing) {
                        translateContent(0);
                    }
                    // Load more shows no footer and never moves the content up, whereas
                    // SmartRefreshLayout shows its footer while loading.
                    if (dy < -touchSlop && loadmoreListener != null && !loading) {
                        loading = true;
                        loadmoreListener.onLoadmore(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    translateContent(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 内容视图：第一个不是刷新头的子视图。
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void translateContent(float y) {
        View content = content();
        if (content != null && enableHeaderTranslationContent) {
            content.setTranslationY(y);
        }
    }
}

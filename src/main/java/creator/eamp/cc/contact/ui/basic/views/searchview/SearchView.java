/*
 * Builds its own edit field and cancel button in code and starts hidden. show and hide switch
 * visibility and notify the listener, and every text or focus change of the field is forwarded to
 * it. The cancel button calls hide, which clears the text before hiding.
 */
package creator.eamp.cc.contact.ui.basic.views.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏上的搜索框：show() 展开，hide() 收起并清空；输入逐字回调 onTyped
 */
public class SearchView extends LinearLayout {
    private final EditText editText;
    private SearchViewLisenters lisenters;

    public interface SearchViewLisenters {
        void onStartView();

        void onCloseView();

        void onEdtFocusChange(View view, boolean focuse);

        void onTyped(CharSequence s, int start, int before, int count);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until show is called; isVisible reports only this view's own flag.
        setVisibility(GONE);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("搜索");
        // Zero width with weight 1 lets the field take all the width left after the cancel label.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        // setPadding takes raw pixels, so the gap does not scale with screen density.
        cancel.setPadding(24, 0, 24, 0);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All callbacks are skipped until setSearchViewLisenters is called.
                if (lisenters != null) {
                    lisenters.onTyped(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (lisenters != null) {
                    lisenters.onEdtFocusChange(v, hasFocus);
                }
            }
        });
    }

    public void setSearchViewLisenters(SearchViewLisenters lisenters) {
        this.lisenters = lisenters;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Only visibility changes here; the field is not focused and the keyboard is not opened.
        if (lisenters != null) {
            lisenters.onStartView();
        }
    }

    public void hide() {
        // Clearing first runs the text watcher, so onTyped reports the emptied text before
        // onCloseView.
        editText.setText("");
        setVisibility(GONE);
        if (lisenters != null) {
            lisenters.onCloseView();
        }
    }

    public boolean isVisible() {
        // Checks this view's own visibility, not whether its parents are shown.
        return getVisibility() == VISIBLE;
    }
}

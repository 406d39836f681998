/*
 * ImageView subclass that always starts with FIT_CENTER, so the whole image is scaled to fit
 * inside the view, keeps its proportions, and is centred.
 */
package core.eamp.cc.bases.ui.views.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 显示单张图片的 ImageView（整图居中显示）
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super, so this overrides any scale type given in XML attributes.
        setScaleType(ScaleType.FIT_CENTER);
    }
}

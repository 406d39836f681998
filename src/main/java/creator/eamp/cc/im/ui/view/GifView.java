/*
 * An image view for the voice-playing indicator. setGifResource sets the image and, when the
 * drawable is animatable, starts it, so the frames run without further calls.
 */
package creator.eamp.cc.im.ui.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 播放语音时的动图：显示给定的图片，是动画图片时开始播放
 */
public class GifView extends AppCompatImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resId) {
        setImageResource(resId);
        // A static drawable is simply shown as it is.
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}

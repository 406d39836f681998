/*
 * Draws a white 6-pixel arc that starts at the top and sweeps clockwise in proportion to progress
 * out of 100; setProgress stores the value and invalidates the view so onDraw redraws it.
 */
package creator.eamp.cc.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 视频格子上的环形进度
 */
public class RingProgressBar extends View {

    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFFFFFFFF);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF oval = new RectF(6, 6, getWidth() - 6, getHeight() - 6);
        // -90 degrees is twelve o'clock. For progress 25 the sweep is 360*25/100 = 90 degrees,
        // which ends at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, paint);
    }
}

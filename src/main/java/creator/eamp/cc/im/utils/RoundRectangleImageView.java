/*
 * Clips the image to a rounded rectangle before the normal image drawing. The top-left corner
 * stays square when directionType is 1 and the top-right when it is 2; any other value rounds all
 * four corners.
 */
package creator.eamp.cc.im.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片：气泡一侧（directionType 1 = 左，2 = 右）靠头像的上角不圆
 */
public class RoundRectangleImageView extends AppCompatImageView {

    private int directionType = 0;
    private float radius = 0;
    private final Path path = new Path();

    public RoundRectangleImageView(Context context) {
        super(context);
    }

    public RoundRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirectionType(int directionType) {
        this.directionType = directionType;
        invalidate();
    }

    public void setDipRadius(float dip) {
        // Converts dp to pixels. For example, 8 dp on a density-2.0 screen gives a 16-pixel
        // radius.
        this.radius = dip * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            float left = directionType == 1 ? 0 : radius;
            float right = directionType == 2 ? 0 : radius;
            // Pairs of x and y radii in the order top-left, top-right, bottom-right, bottom-left.
            float[] radii = {left, left, right, right, radius, radius, radius, radius};
            path.reset();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // The clip is set first so the image is drawn only inside the rounded shape; with radius 0
        // nothing is clipped.
        super.onDraw(canvas);
    }
}

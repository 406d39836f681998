/*
 * Draws a horizontal progress bar with its percentage text riding at the end of the filled part.
 * The blue reached segment, the text and the grey remainder are laid out from the current width on
 * each draw.
 */
package creator.eamp.cc.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分数的横向进度条
 */
public class NumberProgressBar extends View {

    private int progress = 0;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFF1E88E5);
        // The text size is 12 scaled pixels, so it follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100, so 120 shows 100% and -5 shows 0%, and a redraw is
        // requested.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // The bar leaves room for the text plus 8 px of gap, 4 on each side of it.
        float barWidth = getWidth() - textWidth - 8;
        // Example: a width of 308 and text 40 px wide give barWidth 260, so 50% fills to x = 130.
        float reached = barWidth * progress / 100f;
        float y = getHeight() / 2f;
        barPaint.setStrokeWidth(6);
        barPaint.setColor(0xFF1E88E5);
        canvas.drawLine(0, y, reached, y, barPaint);
        barPaint.setColor(0xFFCCCCCC);
        // The grey remainder starts after the text and its gaps and runs to the right edge.
        canvas.drawLine(reached + textWidth + 8, y, getWidth(), y, barPaint);
        // Subtracting half of descent plus ascent centres the text vertically on the line.
        canvas.drawText(text, reached + 4, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

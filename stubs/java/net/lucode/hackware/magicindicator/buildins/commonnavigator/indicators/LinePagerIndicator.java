// Stand-in for the MagicIndicator library's LinePagerIndicator, written for this app: draws a line
// along its bottom edge, centred under the selected title, in the first colour given. In
// MODE_EXACTLY the line is lineWidth wide; otherwise it spans the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float lineWidth;
    private float lineHeight;
    private int titleLeft;
    private int titleRight;
    private boolean hasTitle;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setColors(Integer... colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
            invalidate();
        }
    }

    @Override
    public void onTitleSelected(int titleLeft, int titleRight) {
        this.titleLeft = titleLeft;
        this.titleRight = titleRight;
        hasTitle = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasTitle) {
            return;
        }
        float width = mode == MODE_EXACTLY ? lineWidth : titleRight - titleLeft;
        float center = (titleLeft + titleRight) / 2f;
        canvas.drawRect(center - width / 2f, getHeight() - lineHeight, center + width / 2f, getHeight(), paint);
    }
}

package com.jalrelia.ads.olosdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager that draws one dot per page near its bottom, the current page's dot white and the
 * others translucent.
 */
public class DotViewPager extends ViewPager {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private final float bottom;

    public DotViewPager(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 10 * density;
        bottom = 12 * density;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count == 0) return;
        // The pager scrolls its content, so the dots follow scrollX to stay in place.
        float x = getScrollX() + (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() - bottom;
        int current = getCurrentItem();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}

/*
 * Draws dot positions from a fixed spacing, from a dot radius of 4dp and a gap of 8dp, and sizes
 * the view to fit the dots. IndicatorParams holds the count, radius, gap and colours and is shared
 * with IndicatorDrawer, which paints each dot given the single worm value. setViewPager must be
 * called before anything is shown: it sets the count, and the count is 0 until then, so the view
 * measures 0 wide. Page-change callbacks rewrite the worm's start and end and redraw.
 */
package com.alvorio.dailyhoroscope.components.pageindicatorview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import av.app.timetravel.lite.R;

import com.alvorio.dailyhoroscope.components.pageindicatorview.animation.value.type.WormAnimationValue;
import com.alvorio.dailyhoroscope.components.pageindicatorview.draw.data.IndicatorParams;
import com.alvorio.dailyhoroscope.components.pageindicatorview.draw.drawer.IndicatorDrawer;

/**
 * A row of dots, one per page of the ViewPager it is given, with a worm over the selected one that
 * stretches towards the next page while the pager is dragged.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final IndicatorParams params = new IndicatorParams();
    private final IndicatorDrawer drawer = new IndicatorDrawer(params);
    /**
     * One instance is reused for every frame and passed to the drawer for each dot.
     */
    private final WormAnimationValue worm = new WormAnimationValue();
    private ViewPager viewPager;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // With density 2.0, the radius is 8px and the gap is 16px.
        params.setUnselectedRadius((int) (4 * density));
        params.setPadding((int) (8 * density));
        params.setUnselectedColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
        params.setSelectedColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Detaching the old pager stops its scrolls from moving the worm. The count is read only here,
     * so a later change to the adapter's size is not picked up.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        params.setCount(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
        // Puts the worm on the current page without stretching it.
        onPageScrolled(pager.getCurrentItem(), 0, 0);
        requestLayout();
    }

    private int centreOf(int position) {
        int radius = params.getUnselectedRadius();
        // With paddingLeft 0, radius 8 and gap 16, position 2 has its centre at 0 + 8 + 2 * (16 +
        // 16) = 72.
        return getPaddingLeft() + radius + position * (2 * radius + params.getPadding());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = params.getCount();
        // The right edge is the last dot's centre plus one radius plus the right padding; count 0
        // gives width 0.
        int width = count == 0 ? 0 : centreOf(count - 1) + params.getUnselectedRadius() + getPaddingRight();
        int height = 2 * params.getUnselectedRadius() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = getPaddingTop() + params.getUnselectedRadius();
        for (int i = 0; i < params.getCount(); i++) {
            drawer.update(i, centreOf(i), y);
            drawer.draw(canvas, worm);
        }
    }

    /**
     * In the first half of a drag the worm's head reaches the next dot, in the second half its
     * tail follows.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int from = centreOf(position);
        int step = centreOf(position + 1) - from;
        // With offset 0.25 the start stays at from and the end reaches from + step * 0.5. With
        // offset 0.75 the start is at from + step * 0.5 and the end at from + step. With offset 0
        // both sit on from.
        worm.setRectStart(from + (int) (step * Math.max(0, positionOffset * 2 - 1)));
        worm.setRectEnd(from + (int) (step * Math.min(1, positionOffset * 2)));
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

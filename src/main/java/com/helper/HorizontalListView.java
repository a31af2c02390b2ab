/*
 * Creates a view for every adapter row once, in setAdapter, with no recycling, and keeps them all
 * as children. onLayout first clamps the scroll offset to the amount by which the rows' total
 * width exceeds the view's own width, then places the rows left to right starting at minus that
 * offset. scrollTo and drags only change the offset and request a new layout. A tap is matched to
 * a row by comparing its x with each child's laid-out left and right edges.
 */
package com.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows side by side. A finger drag scrolls it, a tap on a row calls
 * the OnItemClickListener, and scrollTo(x) puts it at offset x.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels scrolled from the left, always kept between 0 and maxOffset.
     */
    private int offset;
    /**
     * Set in onLayout; it is 0 until the first layout, so a scrollTo before then clamps to 0.
     */
    private int maxOffset;
    private final GestureDetector gestures;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector receive the moves and the tap
                // that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value and raises the offset, revealing later rows.
                scrollTo(offset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View row = getChildAt(i);
                    // Children are laid out already shifted by the offset, so their edges compare
                    // directly with the tap's view coordinates. The child index doubles as the
                    // adapter position because setAdapter added the rows in order.
                    if (e.getX() >= row.getLeft() && e.getX() < row.getRight())
                        return performItemClick(row, i, adapter.getItemId(i));
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Old rows are dropped and the offset is reset, so a new adapter starts at its first row.
        removeAllViewsInLayout();
        offset = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = row.getLayoutParams();
            // A row without layout params takes its content width and the full height.
            if (params == null)
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            addViewInLayout(row, i, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // getLeft already includes minus the offset, so offset + left is the row's place within
        // the strip. With offset 100 and a row at left 50, the offset becomes 150, which puts that
        // row's start at the left edge, subject to clamping.
        if (position >= 0 && position < getChildCount())
            scrollTo(offset + getChildAt(position).getLeft());
    }

    public void scrollTo(int x) {
        // With maxOffset 300, scrollTo(-20) gives 0 and scrollTo(500) gives 300.
        offset = Math.max(0, Math.min(x, maxOffset));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            int width = row.getLayoutParams().width;
            // A row with a fixed pixel width is measured at exactly that width. MATCH_PARENT and
            // WRAP_CONTENT are negative constants, so those rows are measured at their own
            // preferred width. Height always equals the list's measured height.
            row.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++)
            total += getChildAt(i).getMeasuredWidth();
        // Rows totalling 1000 px in a 400 px wide view give maxOffset 600; rows that fit in the
        // view give 0, which means no scrolling.
        maxOffset = Math.max(0, total - (right - left));
        // Re-clamps the offset after the rows or the width change, so a shorter strip leaves no
        // blank space at the right.
        offset = Math.min(offset, maxOffset);
        int x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Coordinates are relative to this view, so a row at a negative x is partly cut off at
            // the left edge.
            row.layout(x, 0, x + row.getMeasuredWidth(), row.getMeasuredHeight());
            x += row.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector, and its result decides whether the rest of the
        // gesture reaches this view.
        return gestures.onTouchEvent(event);
    }
}

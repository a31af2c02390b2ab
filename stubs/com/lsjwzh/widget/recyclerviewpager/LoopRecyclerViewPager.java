/*
 * Pages a RecyclerView but never loops: turnTo clamps to the first and last page, where the real
 * loop pager wraps from the last page round to the first.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Small replacement for the RecyclerViewPager library's pager, which no registry here serves: a
 * RecyclerView of full-width pages that remembers the page it shows. A drag further than
 * triggerOffset of a page turns the page, a shorter one springs back; a fling turns one page, or
 * with single page fling off, flingFactor of the velocity in pages.
 */
public class LoopRecyclerViewPager extends RecyclerView {

    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    private boolean singlePageFling = true;
    private int currentPosition;
    private float downX;

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    public void setSinglePageFling(boolean singlePageFling) {
        this.singlePageFling = singlePageFling;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        currentPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        currentPosition = position;
        super.smoothScrollToPosition(position);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int pages = singlePageFling ? 1
                : Math.max(1, (int) Math.abs(velocityX * flingFactor / Math.max(1, getWidth())));
        turnTo(currentPosition + (velocityX > 0 ? pages : -pages));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = e.getX();
        boolean handled = super.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP && getScrollState() != SCROLL_STATE_SETTLING) {
            float moved = (downX - e.getX()) / Math.max(1, getWidth());
            turnTo(currentPosition + (moved > triggerOffset ? 1 : moved < -triggerOffset ? -1 : 0));
        }
        return handled;
    }

    private void turnTo(int position) {
        if (getAdapter() != null && getAdapter().getItemCount() > 0)
            smoothScrollToPosition(Math.max(0, Math.min(position, getAdapter().getItemCount() - 1)));
    }
}

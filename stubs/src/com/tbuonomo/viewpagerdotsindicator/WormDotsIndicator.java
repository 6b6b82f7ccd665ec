// Stand-in for WormDotsIndicator (com.tbuonomo:dotsindicator, not served by any registry): one
// outlined dot per ViewPager page and a filled "worm" on the current page that stretches towards
// the next one while the pager scrolls; tapping a dot opens its page.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WormDotsIndicator extends View {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDotSize;
    private final float mDotSpacing;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mPosition;
    private float mOffset;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    private final ViewPager.OnPageChangeListener mPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int pixels) {
                    mPosition = position;
                    mOffset = positionOffset;
                    invalidate();
                }

                @Override
                public void onPageSelected(int position) {
                    mPosition = position;
                    mOffset = 0f;
                    invalidate();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dot size, spacing, stroke and colours are fixed here, and the layout attributes are not
        // read, unlike the library, which takes dotsColor, dotsSize, dotsSpacing, dotsStrokeWidth
        // and similar from its attributes.
        float density = context.getResources().getDisplayMetrics().density;
        mDotSize = 16 * density;
        mDotSpacing = 8 * density;
        mDotPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStrokeWidth(2 * density);
        mDotPaint.setColor(Color.DKGRAY);
        mWormPaint.setStyle(Paint.Style.FILL);
        mWormPaint.setColor(Color.DKGRAY);
    }

    /**
     * Follows the pager's pages and its adapter's count (the adapter must be set first).
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mViewPager = viewPager;
        mAdapter = viewPager.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        refresh();
    }

    private void refresh() {
        mPosition = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        mOffset = 0f;
        requestLayout();
        invalidate();
    }

    private int count() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int width = (int) (n * mDotSize + Math.max(0, n - 1) * mDotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) mDotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        if (n == 0) {
            return;
        }
        float step = mDotSize + mDotSpacing;
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - (n * step - mDotSpacing)) / 2f;
        float top = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom() - mDotSize) / 2f;
        float inset = mDotPaint.getStrokeWidth() / 2f;
        float radius = mDotSize / 2f;
        for (int i = 0; i < n; i++) {
            float x = left + i * step;
            mRect.set(x + inset, top + inset, x + mDotSize - inset, top + mDotSize - inset);
            canvas.drawRoundRect(mRect, radius, radius, mDotPaint);
        }
        // the worm's front runs ahead to the next dot in the first half of a scroll, its tail
        // follows in the second half
        int position = Math.max(0, Math.min(n - 1, mPosition));
        float start = left + position * step;
        float front = mOffset < 0.5f ? mOffset * 2f : 1f;
        float tail = mOffset < 0.5f ? 0f : (mOffset - 0.5f) * 2f;
        float wormLeft = start + tail * step;
        float wormRight = start + mDotSize + front * step;
        if (position == n - 1) {
            wormLeft = start;
            wormRight = start + mDotSize;
        }
        mRect.set(wormLeft, top, wormRight, top + mDotSize);
        canvas.drawRoundRect(mRect, radius, radius, mWormPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        if (mViewPager == null || n == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float step = mDotSize + mDotSpacing;
            float left = getPaddingLeft()
                    + (getWidth() - getPaddingLeft() - getPaddingRight() - (n * step - mDotSpacing)) / 2f;
            int index = (int) ((event.getX() - left) / step);
            if (index >= 0 && index < n) {
                mViewPager.setCurrentItem(index, true);
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

/*
 * Horizontal tab bar bound to a ViewPager. setViewPager inflates one tab per adapter page into the
 * inner TabStrip and registers a PagerListener. Taps call setCurrentItem, and the pager's events
 * flow back through that listener, which moves the indicator, scrolls the bar and sets the
 * selected tab before passing the event to any outside listener. TabStrip holds the indicator's
 * page and fraction and draws the bar in onDraw. setCustomTabView must be called before
 * setViewPager, because tab inflation uses its ids.
 */
package com.selvinia.resortapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip above a ViewPager: one tab per page, titled with the adapter's page title. A tap on a
 * tab selects its page; a bar in the indicator colour marks the selected tab and follows swipes.
 */
public class SlidingTabLayout extends HorizontalScrollView
{
    /**
     * Converted to pixels in TabStrip with the display density, e.g. density 2.0 gives a 6 px bar.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabStrip tabStrip;
    /**
     * Read by createTabs when inflating; left at 0 until setCustomTabView is called.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public SlidingTabLayout(Context context)
    {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // fillViewport lets the strip span the full width even when the tabs are narrow, so the
        // equal-weight tabs stretch to fill it.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each tab is inflated from layoutResId; its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId)
    {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Colours of the selection bar; with several, tab i uses colours[i % length].
     */
    public void setSelectedIndicatorColors(int... colors)
    {
        tabStrip.setIndicatorColors(colors);
    }

    /**
     * Receives the pager's events after the tab strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        onPageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set before.
     */
    public void setViewPager(ViewPager viewPager)
    {
        // Earlier tabs are dropped first, so a second call does not append a second set.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null)
        {
            viewPager.addOnPageChangeListener(new PagerListener());
            createTabs();
        }
    }

    private void createTabs()
    {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null)
        {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // The tabs reflect the adapter's pages at this moment; later adapter changes show up only
        // after another setViewPager call.
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
            ((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    viewPager.setCurrentItem(position);
                }
            });
            // The tabs share the strip's width equally.
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts the tabs on the pager's current page rather than the first one.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Snaps to a page: flags only that tab as selected, puts the bar fully under it and scrolls it
     * into place.
     */
    private void selectTab(int position)
    {
        for (int i = 0; i < tabStrip.getChildCount(); i++)
        {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.setIndicatorPosition(position, 0f);
        scrollToTab(position, 0f);
    }

    private void scrollToTab(int position, float offset)
    {
        final View tab = tabStrip.getChildAt(position);
        if (tab != null)
        {
            // Scrolls so the tab's left edge, moved by the given fraction of its width, sits at
            // the left of the view: tab left 300, width 200, offset 0.25 gives scrollTo(350); a
            // position with no tab is skipped.
            scrollTo(tab.getLeft() + Math.round(offset * tab.getWidth()), 0);
        }
    }

    private class PagerListener implements ViewPager.OnPageChangeListener
    {
        /**
         * Last scroll state from the pager, used by onPageSelected to tell a swipe from a
         * selection made without one.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // position is the page on the left and positionOffset the fraction moved towards the
            // next one, so the bar and the scroll follow the finger.
            tabStrip.setIndicatorPosition(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (onPageChangeListener != null)
            {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE)
            {
                // Selected without a swipe (e.g. setCurrentItem without smooth scroll).
                selectTab(position);
            }
            else
            {
                // During a swipe only the selected flags change; the bar and the scroll keep
                // following onPageScrolled rather than jumping.
                for (int i = 0; i < tabStrip.getChildCount(); i++)
                {
                    tabStrip.getChildAt(i).setSelected(i == position);
                }
            }
            if (onPageChangeListener != null)
            {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            scrollState = state;
            if (onPageChangeListener != null)
            {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Row of tabs that draws the selection bar under the selected tab.
     */
    private static class TabStrip extends LinearLayout
    {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Default bar colour, used until setSelectedIndicatorColors supplies one or more colours.
         */
        private int[] indicatorColors = new int[] { 0xFF33B5E5 };
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context)
        {
            super(context);
            setOrientation(HORIZONTAL);
            // A ViewGroup skips onDraw by default; this flag makes it run so the bar is drawn.
            setWillNotDraw(false);
            indicatorHeight = Math.round(INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }

        void setIndicatorColors(int... colors)
        {
            // Null or empty arrays are ignored, so the modulo in onDraw never divides by zero.
            if (colors != null && colors.length > 0)
            {
                indicatorColors = colors;
                invalidate();
            }
        }

        void setIndicatorPosition(int position, float offset)
        {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            final View selected = getChildAt(selectedPosition);
            if (selected == null)
            {
                return;
            }
            // Example: selected tab from 0 to 200, next tab from 200 to 400, offset 0.5 gives a
            // bar from 100 to 300.
            float left = selected.getLeft();
            float right = selected.getRight();
            final View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null)
            {
                // While swiping, the bar slides towards the next tab.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // With three colours, tab 4 uses colours[1].
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // The bar fills the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}

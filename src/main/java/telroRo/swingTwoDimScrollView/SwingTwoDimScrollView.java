/*
 * Nests a HorizontalScrollView inside this vertical ScrollView so one content view can pan in both
 * directions. Each of the two views reports its own scroll to the shared listener and fills in the
 * other axis from the other view. The listener therefore always gets a full (x, y) pair, with only
 * one axis changing per call. Content must go through setContentView, because this ScrollView
 * already holds the horizontal view as its one child.
 */
package telroRo.swingTwoDimScrollView;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import telroRo.swingVerticalScrollView.SwingScrollViewListener;

/**
 * A scroll view that scrolls its content both ways: a vertical scroll view around a horizontal one,
 * the content at least as wide as the view. Its listener is told of both offsets.
 */
public class SwingTwoDimScrollView extends ScrollView
{
    private final HorizontalScrollView horizontalScrollView;
    private SwingScrollViewListener scrollViewListener;

    public SwingTwoDimScrollView(Context context)
    {
        super(context);
        horizontalScrollView = new HorizontalScrollView(context)
        {
            @Override
            protected void onScrollChanged(int l, int t, int old_l, int old_t)
            {
                super.onScrollChanged(l, t, old_l, old_t);
                // The old and new y are both the outer view's current offset, since only the
                // horizontal position moved.
                if (scrollViewListener != null)
                    scrollViewListener.onScrollChanged(SwingTwoDimScrollView.this, l, SwingTwoDimScrollView.this.getScrollY(), old_l, SwingTwoDimScrollView.this.getScrollY());
            }
        };
        horizontalScrollView.setFillViewport(true);
        addView(horizontalScrollView);
    }

    /** The content that scrolls */
    public void setContentView(View content)
    {
        // A HorizontalScrollView accepts a single child, so the previous content is removed before
        // the new one is added.
        horizontalScrollView.removeAllViews();
        horizontalScrollView.addView(content);
    }

    public void setScrollViewListener(SwingScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int old_l, int old_t)
    {
        super.onScrollChanged(l, t, old_l, old_t);
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(this, horizontalScrollView.getScrollX(), t, horizontalScrollView.getScrollX(), old_t);
    }
}
